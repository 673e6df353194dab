package com.tordevio.wkbase;

import android.app.Activity;
import android.content.Intent;

import com.tordevio.threads.PriorityExecutor;

import org.json.JSONObject;

/**
 * What the host gives the pages of a dll.
 */
public interface WkFramework {

	ICookie getCookie();

	void ping();

	WkConf getWkConf();

	JSONObject getAppJsonConf();

	void startWkPage(Activity activity, String dll, String className,
			int flags, Intent extras);

	/**
	 * One executor shared by every page, so their tasks compete by priority.
	 */
	PriorityExecutor getPriorityExecutor();
}
