/*
 * Tests WkDefaultPriorityBlockingLinkedList on its own and as the queue of a one-thread
 * PriorityExecutor. In both, lower priority values come out first, and the order within a level is
 * first in, first out. A task added with addFirst goes ahead of its level. The list refuses offers
 * once it is full, and its iterator, drainTo and timed poll work on the same priority order.
 */
package com.tordevio.wk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordevio.threads.PriorityExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PriorityTest {

	@Test
	public void theExecutorRunsHigherPriorityFirstAndAddFirstAheadOfItsLevel() throws Exception {
		WkDefaultPriorityBlockingLinkedList queue = new WkDefaultPriorityBlockingLinkedList(16, 5);
		// One worker thread, so the tasks run one at a time in the order the queue gives them.
		PriorityExecutor executor = new PriorityExecutor(new NamedThreadFactory(null), queue, 1);
		CountDownLatch gate = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(5);
		List<String> order = new ArrayList<String>();
		// The blocker holds the only thread until the gate opens, and the loop waits until it has
		// left the queue. All five later tasks then wait together and are ordered by the queue,
		// not by when they were submitted.
		executor.execute(0, () -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		}, false);
		while (!queue.isEmpty()) {
			Thread.sleep(5);
		}
		executor.execute(3, record(order, "3a", done), false);
		executor.execute(1, record(order, "1a", done), false);
		executor.execute(3, record(order, "3b", done), false);
		// addFirst puts 3first before 3a and 3b, which were queued earlier.
		executor.execute(3, record(order, "3first", done), true);
		executor.execute(1, record(order, "1b", done), false);
		gate.countDown();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Priority 1 tasks run before priority 3 tasks; only the worker writes order, and the
		// latch ensures all five have run.
		assertEquals(List.of("1a", "1b", "3first", "3a", "3b"), order);
	}

	static Runnable record(List<String> order, String name, CountDownLatch done) {
		return () -> {
			order.add(name);
			done.countDown();
		};
	}

	@Test
	public void theListKeepsItsCapacityDrainsAndRemovesThroughItsIterator() throws Exception {
		WkDefaultPriorityBlockingLinkedList list = new WkDefaultPriorityBlockingLinkedList(3, 2);
		// Capacity is three: the fourth offer is refused, and the items sort as a, b, c by level.
		assertTrue(list.offer((byte) 2, "c", false));
		assertTrue(list.offer((byte) 0, "a", false));
		assertTrue(list.offer((byte) 1, "b", false));
		assertFalse(list.offer((byte) 0, "d", false));
		assertEquals(0, list.remainingCapacity());

		Iterator<Object> it = list.iterator();
		assertEquals("a", it.next());
		assertEquals("b", it.next());
		// remove deletes the item returned last, b, and iteration continues with c.
		it.remove();
		assertFalse(list.contains("b"));
		assertEquals("c", it.next());
		assertEquals(2, list.size());

		List<Object> two = new ArrayList<Object>();
		// A limit of 1 drains only the head, a; the unlimited call appends the rest, c.
		assertEquals(1, list.drainTo(two, 1));
		assertEquals(List.of("a"), two);
		assertEquals(1, list.drainTo(two));
		assertArrayEquals(new Object[] { "a", "c" }, two.toArray());
		assertTrue(list.isEmpty());
		// On an empty list, poll waits out its timeout and gives null.
		assertEquals(null, list.poll(10, TimeUnit.MILLISECONDS));
	}
}
