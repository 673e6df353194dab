/*
 * Contract between the page cache and an image consumer: it supplies URLs and a size cap, and
 * receives pending and result notices.
 */
package com.tordevio.dll.bookreader.imagecache;

import android.graphics.Bitmap;

public interface BitmapCallback {

	public abstract void onResult(boolean success, String key, Bitmap bitmap);

	public abstract void onStart(String key);

	public abstract void onPending(String key);

	public abstract boolean isActive();

	public abstract String[] getUrls(String key);

	public abstract int getMaxSize();

}
