package com.tordevio.wkbase;

import org.json.JSONObject;

/**
 * A task of the host's queue. Status: 1 new, 2 running, 0 done, -1 failed.
 */
public interface WkTask {

	void start();

	void stop();

	void pause();

	String getId();

	/**
	 * isDownloading treats any status above 0 as in progress.
	 */
	int getStatus();

	int getProgress();

	int getTaskType();

	JSONObject getPubInfo();
}
