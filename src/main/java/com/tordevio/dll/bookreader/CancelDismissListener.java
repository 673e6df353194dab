package com.tordevio.dll.bookreader;

import android.content.DialogInterface;

/** Finishes the activity when the user cancels the dialog (back / outside tap). */
class CancelDismissListener implements DialogInterface.OnCancelListener {
    final BookReader host;

    CancelDismissListener(BookReader host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog ends the whole activity, not just the dialog.
        host.activity.finish();
    }
}
