/*
 * Forwards each broadcast it receives to the activity's current page, but only while the
 * activity's pageActive flag is set and a page exists.
 */
package com.tordevio.wk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityBroadcastReceiver extends BroadcastReceiver {

	final MainActivity activity;

	ActivityBroadcastReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.pageActive.get() && activity.page != null) {
			activity.page.onWkBroadcastReceive(intent);
		}
	}
}
