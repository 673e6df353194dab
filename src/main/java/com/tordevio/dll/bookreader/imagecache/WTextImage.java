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

	public WTextImage(JSONObject paramJSONObject, PageImageSource p) {
		this.wfile = new ChapterLocator(paramJSONObject.optString("wfile"));
		this.source = p;
	}

	@Override
	public int getWidth() {
		return this.wfile.startPos;
	}

	@Override
	public Bitmap loadBitmap(WTextView view, Rect paramRect) {
		return this.source.loadBitmap(this.wfile, view, paramRect);
	}

	@Override
	public int getHeight() {
		return this.wfile.endPos;
	}

	public String getPath() {
		return this.wfile.path;
	}
}
