/*
 * Runs tasks one at a time while service.running is true. Each task's start runs synchronously on
 * this thread, and a task that ends with status 0 is marked downloaded. An exception is logged
 * when property z is set and is followed by a three-second pause before the loop tries again.
 */
package com.tordevio.wk;

import android.util.Log;

import com.tordevio.wkbase.WkTask;

class TaskLoopThread extends Thread {

	final MainService service;

	TaskLoopThread(MainService service) {
		this.service = service;
	}

	public void run() {
		while (service.running) {
			try {

				if (System.getProperty("z") != null) {
					Log.i("WKAPP", "before calling wkApp.takeTaskFromQueue();");
				}

				final WkTask task = service.app.takeTask();

				// In cover mode the task that was taken is dropped without being started.
				if (!service.app.isCoverMode()) {
					if (System.getProperty("z") != null) {
						Log.i("WKAPP", "got a task and start it.");
					}
					if (task != null) {
						/**
						 * 我们假定这个 start() 是同步，会卡在这里直到下载和安装结束
						 * **/

						task.start();
					}

					if (task != null && task.getStatus() == 0) {
						service.app
								.markDownloaded(task.getId());
					}

					if (System.getProperty("z") != null) {
						Log.i("WKAPP", "task ended, loop for another task");
					}
				}

			} catch (Exception e) {
				if (System.getProperty("z") != null) {
					Log.e("WKAPP", "EXCEPTION in MainService's looping thread: "
							+ e);
				}

				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					// not interested in this exception
				}
			}
		}
	}
}
