package com.tordevio.threads;

import java.util.concurrent.ThreadFactory;

/**
 * Worker threads that run the tasks of a PriorityBlockingList, highest priority first.
 */
public class PriorityExecutor {

	final PriorityBlockingList queue;

	public PriorityExecutor(ThreadFactory factory, PriorityBlockingList queue, int threads) {
		this.queue = queue;
		// Workers start here and never stop unless interrupted. As daemons, they do not keep the
		// JVM alive.
		for (int i = 0; i < threads; i++) {
			Thread worker = factory.newThread(new Worker(queue));
			worker.setDaemon(true);
			worker.start();
		}
	}

	public boolean execute(int priority, Runnable task, boolean addFirst) {
		// The int is cut down to a byte. For example, priority 300 becomes 44.
		return queue.offer((byte) priority, task, addFirst);
	}

	static class Worker implements Runnable {

		final PriorityBlockingList queue;

		Worker(PriorityBlockingList queue) {
			this.queue = queue;
		}

		@Override
		public void run() {
			while (true) {
				try {
					((Runnable) queue.take()).run();
				} catch (InterruptedException e) {
					// An interrupt while waiting for a task ends this worker.
					return;
				} catch (RuntimeException e) {
					// a failed task does not stop the worker
				}
			}
		}
	}
}
