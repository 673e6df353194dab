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
	int maxSize;
	final BasePage page;
	final BlockStyle layout;
	float density;

	public PageImageSource(BasePage p, Context ctx, int max, int w, int h) {
		this.page = p;
		this.maxSize = max;
		int cacheSize = 1024 * 1024 * (((ActivityManager) (ctx.getSystemService("activity"))).getMemoryClass()) / 16;
		File dir = new File(p.getWkAppService().getWkDataHome(), "cache/wpic");
		cache = new PageCache(cacheSize, dir, 200, 60L * 60 * 24, TimeUnit.SECONDS);
		layout = new BlockStyle(w, h);
		density = ctx.getResources().getDisplayMetrics().density;
	}

	private String[] resolveUrls(ChapterLocator locator) {
		return new String[]{this.page.getUrlResolver().parseWfileUrl(locator.path)};
	}

	@Override
	public float scale(float n) {
		return n * density;
	}

	public Bitmap loadBitmap(ChapterLocator paramWFile, WTextView view, Rect paramRect) {
		String[] urls = resolveUrls(paramWFile);
		return urls.length > 0 ? cache.loadPage(page, page.getWkFramework().getPriorityExecutor(), this.maxSize, paramWFile.path, paramWFile.pageNo, paramWFile.startPos, paramWFile.endPos, new ImageCallback(urls, view, paramRect)) : null;
	}

	@Override
	public ImageSource loadImage(JSONObject paramJSONObject) {
		return new WTextImage(paramJSONObject, this);
	}

	@Override
	public BlockStyle getParagraphStyle() {
		return this.layout;
	}
}
