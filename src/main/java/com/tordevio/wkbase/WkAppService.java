package com.tordevio.wkbase;

import java.io.File;

import org.json.JSONObject;

/**
 * The host's data home and its book downloads, keyed by "au_id-o_id".
 */
public interface WkAppService {

	File getWkDataHome();

	/**
	 * id is the book key "au_id-o_id". pubInfo describes the book to fetch.
	 */
	void download(String id, JSONObject pubInfo);

	boolean hasBeenDownloaded(String id);

	boolean isDownloading(String id);

	int getProgressByID(String id);
}
