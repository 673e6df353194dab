/*
 * Connects the text view's image requests to a page cache with a budget of one sixteenth of the
 * app memory class, stored under cache/wpic in the data home, limited to 200 files and one day of
 * age. loadImage wraps a JSON object in a WTextImage, which calls back into loadBitmap. loadBitmap
 * resolves the locator's path to a URL and asks the cache, using the path as key and the locator's
 * size fields as expected length and width. It also supplies density scaling and the shared
 * paragraph style.
 */
package com.tordevio.dll.bookreader.imagecache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.tordevio.dll.bookreader.BasePage;
import com.tordevio.dll.bookreader.ChapterLocator;
import com.tordevio.dll.bookreader.wtext.BlockStyle;
import com.tordevio.dll.bookreader.wtext.ImageSource;
import com.tordevio.dll.bookreader.wtext.StyleContext;
import com.tordevio.dll.bookreader.wtext.WTextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PageImageSource implements StyleContext {
	final PageCache cache;
	int priority;
	final BasePage page;
	final BlockStyle layout;
	float density;

	public PageImageSource(BasePage p, Context ctx, int priority, int textSize, int textColor) {
		this.page = p;
		this.priority = priority;
		// The memory class is in megabytes, so a class of 64 gives 64 × 1048576 / 16 = 4194304
		// bytes, or 4 MB.
		int cacheSize = 1024 * 1024 * (((ActivityManager) (ctx.getSystemService(Context.ACTIVITY_SERVICE))).getMemoryClass()) / 16;
		File dir = new File(p.getWkAppService().getWkDataHome(), "cache/wpic");
		cache = new PageCache(cacheSize, dir, 200, 60L * 60 * 24, TimeUnit.SECONDS);
		layout = new BlockStyle(textSize, textColor);
		density = ctx.getResources().getDisplayMetrics().density;
	}

	private String[] resolveUrls(ChapterLocator locator) {
		return new String[]{this.page.getUrlResolver().parseWfileUrl(locator.path)};
	}

	@Override
	public float scale(float n) {
		return n * density;
	}

	public Bitmap loadBitmap(ChapterLocator wfile, WTextView view, Rect rect) {
		String[] urls = resolveUrls(wfile);
		return urls.length > 0 ? cache.loadPage(page, page.getWkFramework().getPriorityExecutor(), this.priority, wfile.path, wfile.fileSize, wfile.width, wfile.height, new ImageCallback(urls, view, rect)) : null;
	}

	@Override
	public ImageSource loadImage(JSONObject json) {
		return new WTextImage(json, this);
	}

	@Override
	public BlockStyle getParagraphStyle() {
		return this.layout;
	}
}
