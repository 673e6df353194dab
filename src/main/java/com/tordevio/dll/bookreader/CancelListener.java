package com.tordevio.dll.bookreader;

import android.content.DialogInterface;

/** Dialog button listener that dismisses the dialog and finishes the activity. */
class CancelListener implements DialogInterface.OnClickListener {
    final BookReader host;

    CancelListener(BookReader host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button was pressed, both the dialog and the activity are closed.
        dialog.dismiss();
        host.activity.finish();
    }
}
