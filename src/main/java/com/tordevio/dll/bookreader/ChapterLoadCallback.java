package com.tordevio.dll.bookreader;

import org.json.JSONException;
import org.json.JSONObject;

class ChapterLoadCallback extends com.a.b.c
{
	final ChapterPage page;
	final boolean fromCover;

	ChapterLoadCallback(ChapterPage p, boolean fc) {
		this.page = p;
		this.fromCover = fc;
	}

	@Override
	public void a(String url, Object obj, com.a.b.d s) {
		onLoaded(url, (byte[])obj, s);
	}

	public void onLoaded(String url, byte[] data, com.a.b.d s)
	{
		try {
			page.showDecodedContent(data, fromCover);
		}
		catch (JSONException e) {
			try {
				page.showContent(
					new JSONObject(
						"{\"wtext\":[\"文件读取错误\"]}"), fromCover);
			}
			catch(Exception ex) {}
		}
	}
}
