/*
 * Creates plain threads named NTask #1, NTask #2 and so on. The atomic counter keeps the numbers
 * distinct when threads are created concurrently.
 */
package com.tordevio.wk;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
	
	private final AtomicInteger threadCounter = new AtomicInteger(1);
	
	final WkApplication application;
	
	NamedThreadFactory(WkApplication application) {
		this.application = application;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, "NTask #"
				+ threadCounter.getAndIncrement());
	}
}
