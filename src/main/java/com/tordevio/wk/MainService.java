/*
 * Started service whose onCreate sets running and starts a daemon TaskLoopThread with itself;
 * onDestroy clears running.
 */
package com.tordevio.wk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the queued downloads, one after another, on its TaskLoopThread.
 */
public class MainService extends Service {

	/**
	 * volatile, so a write made on the main thread is seen by other threads.
	 */
	volatile boolean running = false;

	WkApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = (WkApplication) getApplication();
		running = true;
		TaskLoopThread loop = new TaskLoopThread(this);
		loop.setDaemon(true);
		loop.start();
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; WkApplication starts the service with startService.
		return null;
	}
}
