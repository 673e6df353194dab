/*
 * Supplies the text view's content by building an element list from the page JSON and the image
 * source on each call. Any failure while building yields null, logged only when the system
 * property z is set.
 */
package com.tordevio.dll.bookreader.imagecache;

import android.util.Log;

import com.tordevio.dll.bookreader.wtext.ContentProvider;
import com.tordevio.dll.bookreader.wtext.ElementList;

import org.json.JSONArray;

public class StreamFactory implements ContentProvider {
	final PageImageSource source;
	JSONArray pages;

	public StreamFactory(JSONArray pages, PageImageSource p) {
		this.source = p;
		this.pages = pages;
	}

	@Override
	public ElementList getContent() {
		ElementList list;
		try {
			list = new ElementList(this.pages, this.source);
		} catch (Throwable e) {
			if (System.getProperty("z") != null)
				Log.e("ZTextStream", "new", e);
			list = null;
		}
		return list;
	}

}
