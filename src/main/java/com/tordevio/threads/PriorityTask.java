package com.tordevio.threads;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a PriorityExecutor and hands its result to
 * onPostExecute on the main thread.
 */
public abstract class PriorityTask {

	/**
	 * Volatile because it is written on one thread and read on both the worker and the main
	 * thread.
	 */
	volatile boolean cancelled = false;

	protected abstract Object doInBackground(byte priority, Control control, Object[] params);

	protected void onPostExecute(Object result) {
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		// Cancelling stops onPostExecute, plus any doInBackground that checks isCancelled. A
		// running task is not interrupted.
		cancelled = true;
	}

	public void execute(boolean addFirst, int priority, PriorityExecutor executor, Object... params) {
		// The Control is queued as the Runnable, and the same object is later posted to the main
		// thread.
		executor.execute(priority, new Control((byte) priority, params), addFirst);
	}

	/** The run of one execute(): the executor runs it, then it posts the result. */
	public class Control implements Runnable {

		final byte priority;

		final Object[] params;

		Object result;

		boolean done = false;

		Control(byte priority, Object[] params) {
			this.priority = priority;
			this.params = params;
		}

		/** First on a worker (the work), then on the main thread (the result). */
		@Override
		public void run() {
			// done tells the two runs apart: it is false on the worker and true on the main
			// looper.
			if (!done) {
				try {
					result = doInBackground(priority, this, params);
				} finally {
					// a task that throws still posts its (null) result
					done = true;
					new Handler(Looper.getMainLooper()).post(this);
				}
			} else if (!cancelled) {
				onPostExecute(result);
			}
		}
	}
}
