/*
 * On the UI thread, calls runIfAllowed with no follow-up task when the reader's pinging flag is
 * false.
 */
package com.tordevio.dll.bookreader;

import java.util.TimerTask;

class PingCheckTask extends TimerTask {
	final PingPostTask outer;

	PingCheckTask(PingPostTask outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		if (!outer.outer.host.pinging.get()) {
			outer.outer.host.runIfAllowed(null);
		}
	}
}
