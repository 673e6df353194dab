/*
 * Wraps the index switch in an IndexTabTask, and the reader's runIfAllowed decides whether and
 * when that task runs.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

/** Index tab click — defers actual tab activation. */
class IndexSwitchListener implements View.OnClickListener {
    final BookReader host;

    IndexSwitchListener(BookReader host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Runnable indexSwitch = new IndexTabTask(this);
        host.runIfAllowed(indexSwitch);
    }
}
