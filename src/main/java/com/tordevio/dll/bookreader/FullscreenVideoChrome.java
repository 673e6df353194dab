/*
 * WebView chrome client for the player: it closes the loading dialog one second after a page
 * reaches full progress, doubles the app cache quota on request, and moves a fullscreen VideoView
 * into the player's container. The listeners it attaches to that video share the player's
 * videoView and viewCallback fields and clear them when playback ends or fails.
 */
package com.tordevio.dll.bookreader;

import android.os.Handler;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

class FullscreenVideoChrome extends WebChromeClient
{
	final MyPlayer player;

	FullscreenVideoChrome(MyPlayer p) {
		player = p;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		return super.onConsoleMessage(message);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		super.onProgressChanged(view, newProgress);
		// Only progress 100 schedules the dismissal, after a delay of 1000 ms.
		if(newProgress == 100)
		{
			new Handler().postDelayed(
				new DismissProgressRunnable(this),
				1000);
		}
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the required size, e.g. a 5 MB requirement gets a 10 MB quota.
		quotaUpdater.updateQuota(requiredStorage * 2);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback)
	{
		// Only a FrameLayout whose focused child is a VideoView is handled; any other custom view
		// is ignored and the callback is not stored.
		if(view instanceof FrameLayout)
		{
			FrameLayout frame = (FrameLayout) view;
			View focusedChild = frame.getFocusedChild();
			// Save video related variables
			if(focusedChild instanceof VideoView)
			{
				player.viewCallback = callback;
				player.videoView = (VideoView) focusedChild;
				// The video must leave its old parent first, because addView throws if the child
				// still has a parent.
				frame.removeView(player.videoView);
				player.container.addView(player.videoView);
				player.videoView.setOnCompletionListener(new VideoCompletionListener(this));
				player.videoView.setOnErrorListener(new VideoErrorListener(this));
				player.videoView.setOnPreparedListener(new VideoPreparedListener(this));
			}
		}
	}
}
