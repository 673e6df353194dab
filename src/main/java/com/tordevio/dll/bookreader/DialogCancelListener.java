/*
 * When the player's dialog is cancelled by the back key or an outside tap, the player's activity
 * is ended.
 */
package com.tordevio.dll.bookreader;

import android.content.DialogInterface;

// Cancel listener — finishes the enclosing activity.
class DialogCancelListener implements DialogInterface.OnCancelListener {

    final MyPlayer player;

    DialogCancelListener(MyPlayer player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        player.activity.finish();
    }
}
