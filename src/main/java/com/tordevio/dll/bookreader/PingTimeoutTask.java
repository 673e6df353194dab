/*
 * When the pinging flag is clear, calls runIfAllowed with no task, running on the timer thread
 * rather than the UI thread.
 */
package com.tordevio.dll.bookreader;

import java.util.TimerTask;

class PingTimeoutTask extends TimerTask {
    final BookReader.AppPingReceiver outer;

    PingTimeoutTask(BookReader.AppPingReceiver outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (!outer.host.pinging.get()) {
            outer.host.runIfAllowed(null);
        }
    }
}
