/*
 * Memory cache of bitmaps that sizes each entry as the bitmap's row bytes times its height, the
 * byte count of its pixel data.
 */
package com.tordevio.dll.bookreader.imagecache;

import android.graphics.Bitmap;

class BitmapLruCache extends com.tordevio.ntask.MemoryCache {
	final PageCache owner;

	BitmapLruCache(PageCache owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		return sizeOf((String) key, (Bitmap) value);
	}

	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
