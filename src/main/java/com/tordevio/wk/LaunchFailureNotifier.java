/*
 * Runnable that shows a fixed launch-failure message on the held activity, passing false to
 * setLoadingMessage.
 */
package com.tordevio.wk;

class LaunchFailureNotifier implements Runnable {

	final ActivityHolder activityHolder;

	LaunchFailureNotifier(ActivityHolder activityHolder) {
		this.activityHolder = activityHolder;
	}

	@Override
	public void run() {
		MainActivity.setLoadingMessage(activityHolder.activity,
				"该应用页面启动失败，请稍后再试", false);
	}

}
