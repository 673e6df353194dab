package com.tordevio.dll.bookreader;

import android.view.View;

/** Click listener that hands a TabSwitchTask to the reader. */
class CoverClickListener implements View.OnClickListener {
    final BookReader host;

    CoverClickListener(BookReader host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Handed to runIfAllowed rather than run here; the task chooses between chapter 0 and the
        // index.
        Runnable tabSwitch = new TabSwitchTask(this);
        host.runIfAllowed(tabSwitch);
    }
}
