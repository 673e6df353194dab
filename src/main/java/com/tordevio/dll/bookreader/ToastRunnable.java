/*
 * Shows a long toast with a fixed message on the notifier's page activity; CookieFailureNotifier
 * posts it to the UI thread.
 */
package com.tordevio.dll.bookreader;

import android.widget.Toast;

class ToastRunnable implements Runnable
{
	final CookieFailureNotifier notifier;

	ToastRunnable(CookieFailureNotifier c)
	{
		this.notifier = c;
	}

	@Override
	public void run() {
		Toast.makeText(
				notifier.page.activity,
				"需要联网激活，请确认网络可用后再试！",
				Toast.LENGTH_LONG)
			.show();
	}
}
