/*
 * Timer task that moves to the UI thread and runs a PingCheckTask there for the same receiver.
 */
package com.tordevio.dll.bookreader;

import java.util.TimerTask;

class PingPostTask extends TimerTask {
	final BookReader.AppPingReceiver outer;

	PingPostTask(BookReader.AppPingReceiver outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.host.activity.runOnUiThread(new PingCheckTask(this));
	}
}
