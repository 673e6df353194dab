/*
 * Dialog button handler that first dismisses the dialog and then finishes the player's activity.
 */
package com.tordevio.dll.bookreader;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener
{
	final MyPlayer player;

	ExitDialogListener(MyPlayer p) {
		player = p;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		player.activity.finish();
	}
}
