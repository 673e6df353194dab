/*
 * On a playback error, does the same teardown as completion: hides the custom view, removes the
 * video and clears both shared fields, then returns false, marking the error unhandled.
 */
package com.tordevio.dll.bookreader;

import android.media.MediaPlayer;

class VideoErrorListener implements MediaPlayer.OnErrorListener
{
	final FullscreenVideoChrome outer;

	VideoErrorListener(FullscreenVideoChrome p) {
		outer = p;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		outer.player.viewCallback.onCustomViewHidden();
		outer.player.container.removeView(outer.player.videoView);
		outer.player.viewCallback = null;
		outer.player.videoView = null;
		return false;
	}
}
