package com.tordevio.threads;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

/**
 * A blocking list of items by priority: 0 is the highest, maxPriority() the lowest.
 */
public interface PriorityBlockingList {

	void clear();

	boolean contains(Object item);

	int drainTo(Collection<? super Object> dest);

	int drainTo(Collection<? super Object> dest, int maxElements);

	boolean isEmpty();

	Iterator<Object> iterator();

	int maxPriority();

	/**
	 * The priority is a byte, so PriorityExecutor narrows its int to fit.
	 */
	boolean offer(byte priority, Object item, boolean addFirst);

	Object peek();

	Object poll();

	Object poll(long timeout, TimeUnit unit) throws InterruptedException;

	int remainingCapacity();

	boolean remove(Object o);

	int size();

	Object take() throws InterruptedException;

	Object[] toArray();

	Object[] toArray(Object[] a);

	/** Iterates a snapshot of the list; remove() takes the last item out of the list itself. */
	class SnapshotIterator implements Iterator<Object> {

		final PriorityBlockingList list;

		/**
		 * Fixed at construction. Later changes to the list do not show up in this iteration.
		 */
		final Object[] snapshot;

		int next = 0;

		public SnapshotIterator(PriorityBlockingList list, Object[] snapshot) {
			this.list = list;
			this.snapshot = snapshot;
		}

		@Override
		public boolean hasNext() {
			return next < snapshot.length;
		}

		@Override
		public Object next() {
			if (next >= snapshot.length) {
				throw new NoSuchElementException();
			}
			return snapshot[next++];
		}

		@Override
		public void remove() {
			// Before the first next() there is no item to remove.
			if (next == 0) {
				throw new IllegalStateException();
			}
			// Removes from the live list, not from the snapshot, so the iteration still visits
			// every snapshot item.
			list.remove(snapshot[next - 1]);
		}
	}
}
