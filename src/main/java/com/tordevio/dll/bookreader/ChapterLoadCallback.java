/*
 * Receives the bytes of a chapter request and passes them to the page to decrypt and show. If that
 * throws a JSONException, it shows a fixed one-line error text in the same wtext JSON shape
 * instead.
 */
package com.tordevio.dll.bookreader;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

class ChapterLoadCallback extends AjaxCallback
{
	final ChapterPage page;
	final boolean firstScroll;

	ChapterLoadCallback(ChapterPage page, boolean firstScroll) {
		this.page = page;
		this.firstScroll = firstScroll;
	}

	@Override
	public void callback(String url, Object obj, AjaxStatus s) {
		// The cast assumes the request returned raw bytes; any other result type throws
		// ClassCastException.
		onLoaded(url, (byte[])obj, s);
	}

	public void onLoaded(String url, byte[] data, AjaxStatus s)
	{
		try {
			page.showEncryptedContent(data, firstScroll);
		}
		catch (JSONException e) {
			try {
				// Any failure while showing the fallback text is swallowed, so the callback itself
				// never throws from here.
				page.showContent(
					new JSONObject(
						"{\"wtext\":[\"文件读取错误\"]}"), firstScroll);
			}
			catch(Exception ex) {}
		}
	}
}
