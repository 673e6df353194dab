/*
 * Starts playback as soon as the video's media player reports it is prepared.
 */
package com.tordevio.dll.bookreader;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
	final FullscreenVideoChrome outer;

	VideoPreparedListener(FullscreenVideoChrome p) {
		outer = p;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mp.start();
	}
}
