package com.tordevio.wk;

import android.app.Application;

import com.tordevio.wkbase.WkTask;

import java.util.concurrent.SynchronousQueue;

/**
 * Owns the download queue. Its one consumer is the ServiceWorkerThread
 * (takeTask below), which hands each task on to MainService's TaskLoopThread.
 */
abstract class WkAppServiceBase extends Application {

	final TaskQueue queue = new TaskQueue(this);

	/**
	 * Holds no items: put waits until takeTask is called, so tasks leave the queue one at a time.
	 */
	final SynchronousQueue<WkTask> handOff = new SynchronousQueue<WkTask>();

	static void takeTask(WkAppServiceBase service) throws InterruptedException {
		// Never returns normally. Only an interrupt ends this loop.
		while (true) {
			service.handOff.put((WkTask) service.queue.take());
		}
	}

	/** Blocks until the worker hands on the next task. */
	WkTask takeTask() throws InterruptedException {
		return handOff.take();
	}
}
