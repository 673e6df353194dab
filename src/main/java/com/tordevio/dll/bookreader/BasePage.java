/*
 * Base of the pages a MainActivity shows: the activity forwards its lifecycle, key, touch and
 * configuration callbacks to the hooks here, and each hook does nothing until a subclass overrides
 * it. onCreate wires the framework, its WkAppService view and the helpers, then fixes the read
 * mode once: bundled when the assets hold anything under data, downloaded when the intent's
 * offline_read extra is true, otherwise online. Book files are addressed by the key
 * authorId-objectId and come from assets data/KEY/ (copied into the cache when a file path is
 * needed), from the data home's downloaded/KEY/, or from the URL that WkConf builds. The property
 * map backs the WkObjectEnv get and set.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.androidquery.AQuery;
import com.tordevio.wkbase.WkAppService;
import com.tordevio.wkbase.WkConf;
import com.tordevio.wkbase.WkFramework;
import com.tordevio.wkbase.WkObjectEnv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A page of the bookreader dll. A book is read in one of three modes:
 * bundled (assets data/au-o/), downloaded (data home downloaded/au-o/)
 * or online (the content server of the wk conf).
 */
public abstract class BasePage implements WkObjectEnv, PixelConverter {

	/**
	 * Backs getWkProperty and setWkProperty; a name never set reads as null, and a plain HashMap
	 * gives no locking between threads.
	 */
	final Map<String, Object> properties = new HashMap<String, Object>();

	Activity activity;

	WkFramework framework;

	WkAppService downloads;

	AQuery helper;

	/**
	 * Built in onCreate with the dll.zipFile property as it stands at that moment, so the loader
	 * only sees that property if it was set before onCreate.
	 */
	ThemeDrawableLoader drawables;

	boolean bundled = false;

	boolean downloaded = false;

	/**
	 * authorId and objectId form the pub key; both stay 0 until set, which gives the key 0-0.
	 */
	int authorId;

	int objectId;

	int objectRev;

	public void onCreate(WkFramework framework, Activity activity) {
		this.framework = framework;
		this.activity = activity;
		// Calls getWkAppService, which casts framework, so framework has to be assigned on the
		// line above first.
		this.downloads = getWkAppService();
		this.helper = new AQuery(activity);
		this.drawables = new ThemeDrawableLoader(activity,
				(String) getWkProperty("dll.zipFile"), this);
		try {
			// Any entry under data marks the page bundled, whichever book folder it belongs to.
			String[] books = activity.getAssets().list("data");
			bundled = books != null && books.length > 0;
		} catch (IOException e) {
			// An unreadable asset list counts as not bundled.
			bundled = false;
		}
		downloaded = activity.getIntent().getBooleanExtra("offline_read", false);
		FileUtils.initCache(activity, downloads.getWkDataHome());
	}

	/**
	 * This hook and the ones below do nothing by default; MainActivity calls each of them only
	 * once its page field is set.
	 */
	public void onDestroy() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onUserInteraction() {
	}

	public void onUserLeaveHint() {
	}

	/** true: the page handled the back key. */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * false lets MainActivity fall through to the activity's own key handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * MainActivity ignores this result and always passes the event on to the views.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onWkBroadcastReceive(Intent intent) {
	}

	@Override
	public Object getWkProperty(String name) {
		return properties.get(name);
	}

	@Override
	public void setWkProperty(String name, Object value) {
		properties.put(name, value);
	}

	int getDllVer() {
		Object ver = getWkProperty("dll.dll_ver");
		// A missing or non-Integer value reads as 0.
		return ver instanceof Integer ? (Integer) ver : 0;
	}

	public int dp(float dp) {
		// Adds 0.5 before truncating so the result rounds to the nearest pixel: 9dp at density 1.5
		// is 13.5, plus 0.5 is 14.0, giving 14.
		return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	public int dp(int dp) {
		// Widens to float so both overloads round the same way.
		return dp((float) dp);
	}

	@Override
	public int toPixels(float dp) {
		return dp(dp);
	}

	JSONObject loadConfig() {
		return framework.getAppJsonConf();
	}

	String getPubKey() {
		// authorId 1 and objectId 2 give 1-2, the folder name used under assets data/, the cache's
		// book/ and downloaded/.
		return authorId + "-" + objectId;
	}

	/** The folder of the downloaded book, ending with a separator. */
	public String getDataDir() {
		// File.getPath drops a trailing separator, so one is appended: key 1-2 gives
		// HOME/downloaded/1-2/.
		return new File(downloads.getWkDataHome(), "downloaded/" + getPubKey()).getPath() + "/";
	}

	byte[] readAsset(String name) throws IOException {
		// A missing asset throws IOException here, before any buffer is made.
		InputStream in = activity.getAssets().open("data/" + getPubKey() + "/" + name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// The whole file is held in memory.
			return out.toByteArray();
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	JSONObject readJson(String name) throws IOException {
		return BookDataParser.parseJson(readAsset(name), authorId, objectId);
	}

	/** A bundled file, copied out of the assets so that it can be read as a file. */
	public File bookFile(String name) throws IOException {
		// The cached copy lives under the cache dir's book/KEY/; mkdirs creates those folders on
		// first use.
		File file = new File(activity.getCacheDir(), "book/" + getPubKey() + "/" + name);
		file.getParentFile().mkdirs();
		// Copies only when the file is absent, so later calls reuse the first copy and never
		// refresh it.
		copyAssetToFile(name, file.getPath());
		return file;
	}

	void copyAssetToFile(String assetPath, String dstPath) throws IOException {
		File file = new File(dstPath);
		// An existing file returns at once, without opening the asset.
		if (file.exists())
			return;

		// Opened before the try: a missing asset throws with nothing created and nothing to
		// delete.
		InputStream in =  activity.getAssets().open("data/" + getPubKey() + "/" + assetPath);
		OutputStream out = null;
		boolean copied = false;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int count = 0;

			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
			// Set only after every byte is written and flushed; an exception from opening, writing
			// or flushing leaves it false, and the finally block then deletes the file.
			copied = true;
		} finally {
			FileUtils.closeQuietly(in);
			FileUtils.closeQuietly(out);
			// a partial copy would pass the exists() check above for good
			if (!copied) {
				file.delete();
			}
		}
	}

	public boolean isPacked() {
		return bundled;
	}

	public boolean isLocal() {
		return downloaded;
	}

	String getBaseUrl() {
		// optString gives an empty string when pub_url is absent.
		return framework.getWkConf().getPubUrl();
	}

	public WkConf getUrlResolver() {
		return framework.getWkConf();
	}

	public WkFramework getWkFramework() {
		return framework;
	}

	public WkAppService getWkAppService() {
		// A framework that is not also a WkAppService fails here with ClassCastException.
		return (WkAppService) framework;
	}

	/** Shows the wfile's picture in the view: w is the width it is decoded for, in pixels. */
	void loadCover(AQuery aq, String wfile, int w, boolean memCache, boolean fileCache) {
		// A null or empty wfile leaves the view unchanged.
		if (wfile == null || wfile.length() == 0) {
			return;
		}
		// The same cache name serves both a bundled asset and a downloaded file.
		String name = FileUtils.toCacheName(wfile);
		// Bundled wins when both flags are set.
		if (bundled || downloaded) {
			try {
				File file = bundled ? bookFile(name) : new File(getDataDir(), name);
				// decodeFile gives null for a missing or undecodable file, which clears the view.
				aq.image(BitmapFactory.decodeFile(file.getPath()));
			} catch (IOException e) {
				aq.image((Bitmap) null);
			}
		} else {
			// Online, AQuery fetches wfile_url followed by the encoded name, scaled to target
			// width w, with 0 as its fallback resource.
			aq.image(getUrlResolver().parseWfileUrl(wfile), memCache, fileCache, w, 0);
		}
	}

	void loadImage(AQuery aq, String wfile, float dp, boolean memCache, boolean fileCache) {
		// dp is turned into pixels first: 100dp at density 2 gives w = 200.
		loadCover(aq, wfile, dp(dp), memCache, fileCache);
	}

	/** A picture of the app's assets, stretched (mode 0) or tiled (mode 1). */
	BitmapDrawable loadBackground(String pic, int mode) {
		try {
			// pic is a path from the assets root, not from data/KEY/.
			InputStream in = activity.getAssets().open(pic);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			FileUtils.closeQuietly(in);
			if (bitmap == null) {
				return null;
			}
			BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
			// Any mode other than 1 keeps the drawable's default stretching.
			if (mode == 1) {
				drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
			return drawable;
		} catch (IOException e) {
			// A missing asset gives null, the same as an undecodable one.
			return null;
		}
	}
}
