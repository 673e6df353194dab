/*
 * Thread that runs WkAppServiceBase.takeTask once for its service; any Throwable ends the thread
 * without being reported.
 */
package com.tordevio.wk;

class ServiceWorkerThread extends Thread {
	
	final WkAppServiceBase service;

	ServiceWorkerThread(WkAppServiceBase service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			WkAppServiceBase.takeTask(service);
		} catch (Throwable e) {
		}
	}

}
