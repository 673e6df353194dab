/*
 * Runnable that shows a given message on the held activity through MainActivity.setLoadingMessage,
 * passing false as its flag.
 */
package com.tordevio.wk;

class ErrorMessagePoster implements Runnable {

	final ActivityHolder activityHolder;

	final String message;

	ErrorMessagePoster(ActivityHolder activityHolder, String message) {
		this.activityHolder = activityHolder;
		this.message = message;
	}

	@Override
	public void run() {
		MainActivity.setLoadingMessage(activityHolder.activity, message, false);
	}

}
