/*
 * Answers a failed cookie check by posting a toast to the UI thread, logging the reason first only
 * when system property z is set; success and dismissal do nothing.
 */
package com.tordevio.dll.bookreader;

import android.util.Log;

import com.tordevio.wkbase.XCookieNotifier;

class CookieFailureNotifier implements XCookieNotifier
{
	final ChapterPage page;

	CookieFailureNotifier(ChapterPage p)
	{
		this.page = p;
	}

	@Override
	public void onDismiss() {}

	@Override
	public void onFailure(String reason) {
		if(reason != null && System.getProperty("z") != null)
		{
			Log.i("WKAPP", reason);
		}
		page.activity.runOnUiThread(new ToastRunnable(this));
	}

	@Override
	public void onSuccess() {}
}
