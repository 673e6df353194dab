/*
 * Resolves a page image by key, first from memory, then from a file source chosen by page kind:
 * packed book files, the page's local data directory, or the shared disk cache directory. Only the
 * last of these starts a download on a miss. A file counts only when its length equals the
 * expected fileSize, and disk cache files must also be younger than maxAgeMillis. Hits are decoded
 * with decodeScaled and put into memory. loadPage returns a bitmap at once or null; in the
 * download case, the bitmap arrives later through the callback, and trimDisk keeps the directory
 * bounded.
 */
package com.tordevio.dll.bookreader.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tordevio.dll.bookreader.BasePage;
import com.tordevio.dll.bookreader.FileUtils;
import com.tordevio.threads.PriorityExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * A bitmap cache held in memory and backed by files on disk.
 */
public class PageCache {
	File dir;
	int maxFiles;
	long maxAgeMillis;
	com.tordevio.ntask.MemoryCache memory;

	/**
	 * @param byteCount number of bytes the cache will hold in memory
	 * @param maxFiles max number of files in disk store
	 */
	public PageCache(int byteCount, File dir, int maxFiles, long ttl, TimeUnit unit) {
		memory = new BitmapLruCache(this, byteCount);
		this.dir = dir;
		this.maxFiles = maxFiles;
		this.maxAgeMillis = unit.toMillis(ttl);
	}

	/**
	 * The image is decoded at full size when maxWidth is zero or less, or when the original is
	 * under twice maxWidth. Otherwise the sample size is the integer ratio, so original 1000 with
	 * max 300 gives 1000 ≥ 600 and an inSampleSize of 3. Any Throwable, including running out of
	 * memory, yields null, as does a missing file in the sampled branch.
	 */
	public static Bitmap decodeScaled(int original, File file, int maxWidth) {
		try {
			if (maxWidth <= 0 ||  /* full size */original < maxWidth * 2) {
				return BitmapFactory.decodeFile(file.getAbsolutePath());
			} else if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = original / maxWidth;
				return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}
		} catch (Throwable e) {
			if (System.getProperty("z") != null)
				Log.e("bmp", "org-w=" + original + "max-w=" + maxWidth + "@" + file.getAbsolutePath(), e);
		}
		return null;
	}

	/**
	 * A directory with at most maxFiles entries of any kind is left alone. Otherwise only regular
	 * files ending in .0 are counted, and if they exceed maxFiles, the oldest are deleted down to
	 * 90%: with maxFiles 200 and 250 such files, 180 are kept and 70 deleted.
	 */
	final void trimDisk() {
		if (!dir.exists())
			return;
		ArrayList<FileEntry> files = new ArrayList<FileEntry>();
		String[] fl = dir.list();
		if (fl.length <= maxFiles)
			return;
		for (String fname : fl) {
			if (fname.endsWith(".0")) {
				File f = new File(dir, fname);
				if (f.isFile()) {
					files.add(new FileEntry(f));
				}
			}
		}
		int fcount = files.size();
		if (fcount > maxFiles) {
			Collections.sort(files);
			int kept = (int) (maxFiles * 0.9);
			for (int i = 0, s = fcount - kept; i < s; i++) {
				FileEntry en = files.get(i);
				en.file.delete();
			}
		}
	}

	public Bitmap loadPage(BasePage page, PriorityExecutor executorService, int priority, final String keyStr, int fileSize, int w, int h, BitmapCallback callback) {
		Bitmap bitmap = (Bitmap) this.memory.get(keyStr);
		if (bitmap != null)
			return bitmap;
		if (page.isPacked()) {
			try {
				File file = page.bookFile(FileUtils.toCacheName(keyStr));
				// The file is trusted only when its length matches the expected size; a packed
				// file with a mismatched length is deleted.
				if (file.length() == fileSize) {
					bitmap = decodeScaled(w, file, callback.getMaxSize());
					if (bitmap != null) {
						memory.put(keyStr, bitmap);
						return bitmap;
					}
				} else {
					file.delete();
				}
			} catch (IOException e) {
				// If bookFile throws, the result is null and the callback is never told.
				return null;
			}
		} else if (page.isLocal()) {
			File f = new File(page.getDataDir(), FileUtils.toCacheName(keyStr));
			if (f.length() == fileSize) {
				bitmap = decodeScaled(w, f, callback.getMaxSize());
				if (bitmap != null) {
					memory.put(keyStr, bitmap);
					return bitmap;
				}
			}
		} else {
			final File file = new File(dir, FileUtils.toCacheName(keyStr));
			if (file.exists()) {
				long now = System.currentTimeMillis();
				// With the one-day TTL set by PageImageSource, the file must have been modified
				// within the last 24 hours and have the exact size; a stale or mismatched file is
				// deleted before downloading again.
				if (file.length() == fileSize && file.lastModified() >= now - maxAgeMillis) {
					bitmap = decodeScaled(w, file, callback.getMaxSize());
					if (bitmap != null) {
						memory.put(keyStr, bitmap);
						return bitmap;
					}
				} else {
					file.delete();
				}
			}
			// The callback hears that the key is pending before the LoadTask is queued with the
			// target file, priority, executor and the callback's URLs.
			callback.onPending(keyStr);
			new LoadTask(this, callback, keyStr, w, file).execute(false, priority, executorService, callback.getUrls(keyStr));
		}
		// Packed and local pages that miss also end here, with no download and no callback.
		return null;
	}
}
