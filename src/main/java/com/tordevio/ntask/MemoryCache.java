package com.tordevio.ntask;

import android.util.LruCache;

/**
 * A map that keeps the most recently used entries, up to maxSize as measured by sizeOf.
 */
public class MemoryCache extends LruCache<Object, Object> {

	public MemoryCache(int maxSize) {
		// With LruCache's default sizeOf of 1 per entry, maxSize is a count of entries.
		super(maxSize);
	}
}
