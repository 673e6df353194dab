package com.tordevio.dll.cookie;

import android.app.Activity;
import android.widget.LinearLayout;

import com.tordevio.wkbase.ICookie;
import com.tordevio.wkbase.WkObjectEnv;
import com.tordevio.wkbase.XCookieNotifier;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the activation/ad SDK ("cookie"), which can't be had here.
 * It is never unlocked: the activation wall reports failure and the banner
 * calls do nothing. Only a test's own call to unlock() or
 * setWkProperty("free.chaps", n) changes that.
 */
public class Cookie implements ICookie, WkObjectEnv {

	final Map<String, Object> properties = new HashMap<String, Object>();

	boolean unlocked = false;

	public void unlock() {
		unlocked = true;
	}

	@Override
	public boolean isUnlocked() {
		return unlocked;
	}

	@Override
	public void showW(Activity activity, XCookieNotifier notifier) {
		if (unlocked) {
			notifier.onSuccess();
		} else {
			notifier.onFailure("activation service not available");
		}
	}

	@Override
	public void cancelShowW() {
	}

	@Override
	public void showXBs(Activity activity, LinearLayout bar, Object arg1, Object arg2) {
	}

	@Override
	public void cancelShowXBs() {
	}

	@Override
	public Object getWkProperty(String name) {
		return properties.get(name);
	}

	@Override
	public void setWkProperty(String name, Object value) {
		properties.put(name, value);
	}
}
