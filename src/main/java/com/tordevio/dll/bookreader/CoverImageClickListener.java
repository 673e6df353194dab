package com.tordevio.dll.bookreader;

import android.view.View;

/** Click listener that hands a ToggleTabTask to the reader. */
class CoverImageClickListener implements View.OnClickListener {
    final BookReader host;

    CoverImageClickListener(BookReader host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Same flow as CoverClickListener but with ToggleTabTask, also through runIfAllowed.
        Runnable tabSwitch = new ToggleTabTask(this);
        host.runIfAllowed(tabSwitch);
    }
}
