package com.tordevio.wkbase;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The activation wall and the banner ads.
 */
public interface ICookie {

	boolean isUnlocked();

	void showW(Activity activity, XCookieNotifier notifier);

	void cancelShowW();

	/**
	 * arg1 and arg2 are untyped, so their meaning is up to each implementation.
	 */
	void showXBs(Activity activity, LinearLayout bar, Object arg1, Object arg2);

	void cancelShowXBs();
}
