/*
 * When playback finishes, tells the WebView the custom view is hidden, removes the video from the
 * player's container and clears both shared player fields.
 */
package com.tordevio.dll.bookreader;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener
{
	final FullscreenVideoChrome outer;

	VideoCompletionListener(FullscreenVideoChrome p) {
		outer = p;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		outer.player.viewCallback.onCustomViewHidden();
		outer.player.container.removeView(outer.player.videoView);
		outer.player.videoView = null;
		outer.player.viewCallback = null;
		
	}
}
