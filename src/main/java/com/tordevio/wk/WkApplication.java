/*
 * Application that hosts the pages and the downloads. onCreate loads the JSON conf, from the saved
 * wk.json in the files dir or else from the asset, wraps it in a WkConf, starts a two-thread
 * PriorityExecutor and the ServiceWorkerThread, and schedules ScheduledTimerTask at once.
 * startInitTask fills the downloaded set, queues unfinished downloads and then sets ready, which
 * initDataHome checks. Pages reach the conf, executor, cookie and download state through the
 * WkFramework and WkAppService methods, and the class also acts as the inspector of the cookie
 * class it loads.
 */
package com.tordevio.wk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tordevio.threads.PriorityExecutor;
import com.tordevio.wkbase.ICookie;
import com.tordevio.wkbase.WkAppService;
import com.tordevio.wkbase.WkConf;
import com.tordevio.wkbase.WkFramework;
import com.tordevio.wkbase.WkObjectCreateInspector;
import com.tordevio.wkbase.WkTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The host: data home, the wk JSON conf, the dll pages, the cookie and the downloads.
 */
public class WkApplication extends WkAppServiceBase implements WkFramework,
		WkAppService, WkObjectCreateInspector {

	/**
	 * Passed to ClassLoadCallback with every class that loadWkClass finds.
	 */
	static final int DLL_VER = 1;

	File dataHome;

	JSONObject jsonConf;

	WkConf wkConf;

	/**
	 * volatile, so a write on one thread is seen by readers on others.
	 */
	volatile boolean ready = false;

	PriorityExecutor executor;

	ICookie cookie;

	/**
	 * Ids of finished downloads, in a synchronized set so that single adds and lookups from
	 * several threads are atomic.
	 */
	final Set<String> downloaded = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Every enqueued task, by id; nothing here removes entries, so a finished task stays and keeps
	 * answering status and progress queries.
	 */
	final Map<String, WkTask> tasks = new ConcurrentHashMap<String, WkTask>();

	@Override
	public void onCreate() {
		super.onCreate();
		dataHome = getFilesDir();
		jsonConf = readWkJsonConf();
		// WkConf keeps this same JSONObject, so later puts into jsonConf also show through
		// getWkConf.
		wkConf = new WkConf(jsonConf);
		executor = new PriorityExecutor(new NamedThreadFactory(this),
				new WkDefaultPriorityBlockingLinkedList(256, 10), 2);
		ServiceWorkerThread worker = new ServiceWorkerThread(this);
		worker.setDaemon(true);
		worker.start();
		// Daemon timer; a delay of 0 runs the task at once on the timer's thread.
		new Timer(true).schedule(new ScheduledTimerTask(this), 0);
	}

	/** The saved conf, else the one the APK ships (assets/wk.json). */
	private JSONObject readWkJsonConf() {
		try {
			File file = new File(dataHome, "wk.json");
			// A saved conf wins over the shipped asset.
			if (file.exists()) {
				return new JSONObject(new String(FileUtils.readFileBytes(file), "UTF-8"));
			}
			InputStream in = getAssets().open("wk.json");
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			FileUtils.closeQuietly(in);
			return new JSONObject(new String(bytes, "UTF-8"));
		} catch (Exception e) {
			// Any failure, such as a missing asset or bad JSON, gives an empty conf, so every
			// optString lookup then reads as an empty string.
			return new JSONObject();
		}
	}

	void saveWkJsonConf() {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dataHome, "wk.json"));
			out.write(jsonConf.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			// Write errors are logged only when the system property z is set; otherwise they are
			// dropped.
			if (System.getProperty("z") != null) {
				Log.e("WKAPP", e.toString());
			}
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	/** Known downloads, unfinished ones queued again; then the conf is ready. */
	void startInitTask() {
		String[] done = DownloadTask.listDownloaded(dataHome);
		if (done != null) {
			downloaded.addAll(java.util.Arrays.asList(done));
		}
		String[] incoming = DownloadTask.listIncoming(dataHome);
		if (incoming != null && incoming.length > 0) {
			for (String id : incoming) {
				// Each unfinished download is created again and queued; the service is started
				// only when at least one was found.
				enqueue(DownloadTask.create(this, id));
			}
			startService(new Intent(this, MainService.class));
		}
		// Set last, even when nothing was found, so a non-null initDataHome means both lists have
		// been read.
		ready = true;
	}

	/** The conf once start-up is done, null before. */
	WkConf initDataHome() {
		return ready ? wkConf : null;
	}

	@Override
	public File getWkDataHome() {
		return dataHome;
	}

	/** An APK that holds a book reads only that book (assets/data/). */
	boolean isCoverMode() {
		try {
			String[] books = getAssets().list("data");
			return books != null && books.length > 0;
		} catch (IOException e) {
			return false;
		}
	}

	void loadWkClass(String dll, String className, WkObjectCreateInspector inspector) {
		ClassLoadCallback callback = new ClassLoadCallback(this, inspector);
		Class clazz;
		try {
			// bookreader and BookReader give com.tordevio.dll.bookreader.BookReader; the lookup
			// runs synchronously on the caller's thread.
			clazz = Class.forName("com.tordevio.dll." + dll + "." + className);
		} catch (ClassNotFoundException e) {
			callback.onFailure("该应用页面不存在：" + dll + "/" + className, e);
			return;
		}
		callback.onSuccess(clazz, dll, DLL_VER);
	}

	@Override
	public ICookie getCookie() {
		return cookie;
	}

	/** Loads the cookie named by the conf if need be, then broadcasts APP_PING. */
	@Override
	public void ping() {
		String cookieClass = jsonConf.optString("cookie_class");
		// Loaded only while no cookie is set and cookie_class is non-empty; this application is
		// its own inspector, so its onSuccess stores the object.
		if (cookie == null && cookieClass.length() > 0) {
			loadWkClass(jsonConf.optString("cookie_dll"), cookieClass, this);
		}
		Intent intent = new Intent(getPackageName() + ".APP_PING");
		// Reports whether a cookie is set at the moment of sending.
		intent.putExtra("cookie", cookie != null);
		sendBroadcast(intent);
	}

	@Override
	public WkConf getWkConf() {
		return wkConf;
	}

	@Override
	public JSONObject getAppJsonConf() {
		return jsonConf;
	}

	@Override
	public void startWkPage(Activity activity, String dll, String className,
			int flags, Intent extras) {
		// The new intent copies extras; then dll and class are overwritten and MainActivity is set
		// as the target.
		Intent intent = new Intent(extras);
		intent.setClass(activity, MainActivity.class);
		intent.putExtra("dll", dll);
		intent.putExtra("class", className);
		intent.addFlags(flags);
		activity.startActivity(intent);
	}

	@Override
	public PriorityExecutor getPriorityExecutor() {
		return executor;
	}

	void enqueue(WkTask task) {
		// A task the queue already contains is dropped; the map entry is made before offer, so
		// status and progress lookups find a queued task.
		if (!queue.contains(task)) {
			tasks.put(task.getId(), task);
			queue.offer(task);
		}
	}

	/** Queues the download of a book and starts the service that runs it. */
	@Override
	public void download(String id, JSONObject pubInfo) {
		try {
			enqueue(DownloadTask.createIncoming(this, id, pubInfo));
			startService(new Intent(this, MainService.class));
		} catch (IOException e) {
			if (System.getProperty("z") != null) {
				Log.e("WKAPP", e.toString());
			}
		}
	}

	void markDownloaded(String id) {
		downloaded.add(id);
	}

	@Override
	public boolean hasBeenDownloaded(String id) {
		return downloaded.contains(id);
	}

	@Override
	public boolean isDownloading(String id) {
		WkTask task = tasks.get(id);
		// Status 1 (new) or 2 (running) counts; 0 (done), -1 (failed) or an unknown id does not.
		return task != null && task.getStatus() > 0;
	}

	@Override
	public int getProgressByID(String id) {
		WkTask task = tasks.get(id);
		// An unknown id reports 0.
		return task == null ? 0 : task.getProgress();
	}

	// the cookie's inspector

	@Override
	public void onSuccess(Object object) {
		if (object instanceof ICookie) {
			// Any other object is ignored, and the cookie stays as it was.
			cookie = (ICookie) object;
		}
	}

	@Override
	public boolean needToCancelDownloadThread() {
		return false;
	}

	@Override
	public void onDownloadCancelled() {
	}

	@Override
	public void onFailure(String msg, Throwable throwable) {
		if (System.getProperty("z") != null) {
			Log.e("WKAPP", msg);
		}
	}
}
