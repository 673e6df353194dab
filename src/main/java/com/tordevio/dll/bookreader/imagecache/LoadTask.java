/*
 * Background download of one image into its target file, trying each URL in turn. Completion then
 * decodes the file, stores the bitmap in the owner's memory cache and reports the result to the
 * callback. The owner is held weakly; once it is gone, the background step returns null and
 * onLoaded does nothing, not even notifying the callback.
 */
package com.tordevio.dll.bookreader.imagecache;

import android.graphics.Bitmap;

import com.tordevio.threads.PriorityTask;

import java.io.File;
import java.lang.ref.WeakReference;

class LoadTask extends com.tordevio.ntask.FileDownloadTask {
	WeakReference ownerRef;
	BitmapCallback callback;
	String key;
	int width;

	public LoadTask(PageCache owner, BitmapCallback callback, String key, int width, File file) {
		super(file);
		this.ownerRef = new WeakReference<PageCache>(owner);
		this.callback = callback;
		this.key = key;
		this.width = width;
	}

	protected File doInBackground(byte priority, PriorityTask.Control control, String... urls) {
		PageCache owner = (PageCache) ownerRef.get();
		if (owner != null) {
			for (String url : urls) {
				if (this.isCancelled())
					return null;
				// If another load already put this key in memory, the target file is returned
				// without downloading, and onLoaded decodes from it.
				if (owner.memory.get(this.key) != null)
					return targetFile;
				else if (!callback.isActive()) {
					return null;
				}
				// The first URL whose download yields a file ends the loop; a null result moves on
				// to the next URL.
				File file = this.download(url, targetFile);
				if (file != null)
					return file;
			}
		}
		return null;
	}

	@Override
	protected Object doInBackground(byte priority, PriorityTask.Control control, Object[] params) {
		return doInBackground(priority, control, (String[]) params);
	}

	protected void onLoaded(File result) {
		PageCache owner = (PageCache) ownerRef.get();
		if (owner != null) {
			if (result == null) {
				// download failed
				callback.onResult(false, this.key, null);
			} else {
				// The task's width is passed as the original width that decodeScaled compares with
				// the callback's size cap.
				Bitmap bitmap = PageCache.decodeScaled(width, result, callback.getMaxSize());
				if (bitmap != null) {
					owner.memory.put(this.key, bitmap);
					callback.onResult(true, this.key, bitmap);
				} else {
					callback.onResult(false, this.key, null);
				}
				// The disk store is trimmed after every download that produced a file, whether or
				// not decoding succeeded.
				owner.trimDisk();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		onLoaded((File) result);
	}
}
