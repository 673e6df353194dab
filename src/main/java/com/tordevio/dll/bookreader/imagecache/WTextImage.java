/*
 * Image element for the text view, built from one JSON object. Its wfile string is parsed into a
 * chapter locator whose width and height give the image size. Bitmap loading is delegated to the
 * page image source together with that locator, so the view and rectangle reach the cache
 * callback.
 */
package com.tordevio.dll.bookreader.imagecache;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.tordevio.dll.bookreader.ChapterLocator;
import com.tordevio.dll.bookreader.wtext.ImageSource;
import com.tordevio.dll.bookreader.wtext.WTextView;

import org.json.JSONObject;

public class WTextImage implements ImageSource {

	private ChapterLocator wfile;
	private PageImageSource source;

	public WTextImage(JSONObject json, PageImageSource p) {
		this.wfile = new ChapterLocator(json.optString("wfile"));
		this.source = p;
	}

	@Override
	public int getWidth() {
		return this.wfile.width;
	}

	@Override
	public Bitmap loadBitmap(WTextView view, Rect rect) {
		return this.source.loadBitmap(this.wfile, view, rect);
	}

	@Override
	public int getHeight() {
		return this.wfile.height;
	}

	public String getPath() {
		return this.wfile.path;
	}
}
