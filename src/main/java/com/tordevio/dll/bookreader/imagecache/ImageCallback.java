/*
 * Links one cache load to a view. The view is held weakly, so a pending load does not keep it
 * alive. The same URL list is returned for any key, and the size cap of -1 makes decodeScaled
 * decode at full size. On a successful result, only the given rectangle is invalidated, and only
 * while the view still exists and is visible.
 */
package com.tordevio.dll.bookreader.imagecache;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;

class ImageCallback implements BitmapCallback {
	WeakReference viewRef;
	Rect dirty;
	private final String[] urls;

	ImageCallback(String[] urls, View v, Rect r) {
		this.urls = urls;
		this.viewRef = new WeakReference<View>(v);
		this.dirty = r;
	}

	@Override
	public int getMaxSize() {
		return -1;
	}

	@Override
	public void onStart(String key) {
	}

	@Override
	public void onResult(boolean result, String key, Bitmap value) {
		View v = (View) this.viewRef.get();
		// a failed load keeps its placeholder: a redraw would only load it again
		if (result && (v != null) && (v.getVisibility() == View.VISIBLE))
			v.invalidate(this.dirty);
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public String[] getUrls(String key) {
		return this.urls;
	}

	@Override
	public void onPending(String key) {
	}
}
