/*
 * Timer task that calls application.startInitTask each time the timer fires.
 */
package com.tordevio.wk;

import java.util.TimerTask;

class ScheduledTimerTask extends TimerTask {
	
	final WkApplication application;

	ScheduledTimerTask(WkApplication application) {
		this.application = application;
	}

	public void run() {
		application.startInitTask();
	}

}
