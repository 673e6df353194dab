/*
 * Closes the player's loading dialog, posted with a delay once a page finishes loading.
 */
package com.tordevio.dll.bookreader;

class DismissProgressRunnable implements Runnable
{
	final FullscreenVideoChrome outer;

	DismissProgressRunnable(FullscreenVideoChrome p) {
		outer = p;
	}

	@Override
	public void run() {
		outer.player.loadDialog.dismiss();
	}
}
