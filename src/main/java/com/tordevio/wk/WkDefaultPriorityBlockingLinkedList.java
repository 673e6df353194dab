/*
 * Holds objects in a bounded, thread-safe queue split into one linked list per priority level,
 * with index 0 served first. Producers add through offer, which never blocks and returns false
 * once the total count reaches capacity. Consumers remove through poll, timed poll, take or
 * drainTo, which all empty the lowest-index non-empty list first. Every public method except
 * isEmpty, iterator and maxPriority locks the same fair lock, and offer signals a single Condition
 * that take and timed poll wait on. The count field mirrors the number of stored items and is
 * updated by each method that adds or removes one.
 */
package com.tordevio.wk;

import com.tordevio.threads.PriorityBlockingList;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class WkDefaultPriorityBlockingLinkedList implements PriorityBlockingList
{

  /**
   * Upper bound on the total number of items across all priority lists; with zero or less, every
   * offer returns false.
   */
  private final int capacity;
  /**
   * One list per priority, index = priority; entries stay null until the first offer at that
   * priority, and clear or the full drainTo reset them all to null.
   */
  private final LinkedList<Object>[] queues;
  /**
   * Fair lock, so blocked threads acquire it roughly in arrival order; it guards queues and count
   * together.
   */
  private final ReentrantLock lock = new ReentrantLock(true);

  @SuppressWarnings("unchecked")
  public WkDefaultPriorityBlockingLinkedList(int capacity, int maxPriority)
  {
    this.capacity = capacity;
    // maxPriority 3 gives four slots, so valid priorities are 0 through 3.
    this.queues = (LinkedList<Object>[]) new LinkedList[maxPriority+1];
    count = 0;
  }

  /**
   * Field initializers run in textual order, so lock is already set when this line creates the
   * condition from it.
   */
  private final Condition notEmpty = lock.newCondition();

  /**
   * Total items over all lists; it must equal the sum of list sizes because toArray sizes its
   * array from it.
   */
  private int count;
  
  @Override
  public void clear()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      java.util.Arrays.fill(queues, null);
      count = 0;
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public boolean contains(Object item)
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      for (LinkedList<Object> priorityQueue : queues)
      {
        if (priorityQueue != null)
        {
          if (priorityQueue.contains(item))
          {
            return true;
          }
        }
      }
      return false;
    }
    finally
    {
      lock.unlock();
    }
  }

  /**
   * Copies whole lists in priority order, then discards them, so the count and the lists stay
   * consistent under one lock hold.
   */
  @Override
  public int drainTo(Collection<? super Object> dest)
  {
    if (dest == null)
      throw new NullPointerException();
    if (dest == this)
      throw new IllegalArgumentException();

    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      int n = 0;
      for (LinkedList<Object> priorityQueue : queues)
      {
        if (priorityQueue != null)
        {
          final int size = priorityQueue.size();
          n += size;
          dest.addAll(priorityQueue);
        }
      }
      java.util.Arrays.fill(queues, null);
      count = 0;
      return n;
    }
    finally
    {
      lock.unlock();
    }
  }

  
  @Override
  public int drainTo(Collection<? super Object> dest, int maxElements)
  {
    if (dest == null)
      throw new NullPointerException();
    if (dest == this)
      throw new IllegalArgumentException();

    // A zero or negative limit returns before taking the lock.
    if (maxElements <= 0)
      return 0;

    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      int n = 0;
      Object object;
      // Calls pollHighestPriority while this thread holds the lock, as that method requires; the
      // lock is reentrant anyway.
      while ((n < maxElements) && ((object = pollHighestPriority()) != null))
      {
        dest.add(object);
        ++n;
      }
      return n;
    }
    finally
    {
      lock.unlock();
    }

  }

  /**
   * Reads size under the lock, but the answer may change as soon as it returns.
   */
  @Override
  public boolean isEmpty()
  {
    return size() == 0;
  }

  @Override
  public Iterator<Object> iterator()
  {
    // Iterates a copy taken under the lock, so later offers or polls do not appear in it.
    return new SnapshotIterator(this, toArray());
  }

  @Override
  public int maxPriority()
  {
    return queues.length-1;
  }

  @Override
  public boolean offer(byte priority, Object item, boolean addFirst)
  {
    if (item == null)
      throw new NullPointerException();
    
    final int maxPriority = maxPriority();
    // Priorities outside 0 to maxPriority fail before locking, so a bad call never touches the
    // lists.
    if ((priority > maxPriority) || (priority < 0))
      throw new IndexOutOfBoundsException("Invalid priority "+priority+", max priority is "+maxPriority);
    
    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      // A full queue rejects the item at once rather than waiting for space.
      if (count >= capacity)
      {
        return false;
      }
      LinkedList<Object> pq = queues[priority];
      if (pq == null)
      {
        pq = new LinkedList<Object>();
        queues[priority] = pq;
      }
      // addFirst lets a caller jump ahead of items already waiting at the same priority, but not
      // ahead of lower-index lists.
      if (addFirst)
      {
        pq.addFirst(item);
      }
      else
      {
        pq.addLast(item);
      }
      ++count;
      // Wakes one waiting consumer; one item can satisfy at most one waiter.
      notEmpty.signal();
      return true;
    }
    finally
    {
      lock.unlock();
    }

  }

  @Override
  public Object peek()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      if (count > 0)
      {
        for(LinkedList<Object> pq : queues)
        {
          if (pq != null)
          {
            final Object peek = pq.peek();
            if (peek != null)
            {
              return peek;
            }
          }
        }
      }
      return null;
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public Object poll()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      return pollHighestPriority();
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public Object poll(long timeout, TimeUnit unit) throws InterruptedException
  {
    long nanos = unit.toNanos(timeout);
    final ReentrantLock lock = this.lock;
    lock.lockInterruptibly();
    try
    {
      for (;;)
      {
        Object result = pollHighestPriority();
        // Stops when an item is found or the time budget is spent; a timeout of zero or less tries
        // once and returns null when empty.
        if (result != null || nanos <= 0)
          return result;
        // awaitNanos returns the time still left, so spurious or lost wakeups retry with the
        // remaining budget, for example 5 ms after waiting 3 ms of an 8 ms timeout.
        nanos = notEmpty.awaitNanos(nanos);
      }
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public int remainingCapacity()
  {
    int cap, n;
    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      cap = capacity;
      n = count;
    }
    finally
    {
      lock.unlock();
    }
    // Computed after unlocking from values read together, so the result may be stale but the pair
    // is consistent.
    return (cap - n);
  }

  @Override
  public boolean remove(Object o)
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      if (count > 0)
      {
        // Searches lists from index 0 upward and removes only the first equal item found.
        for (LinkedList<Object> pq : queues)
        {
          if ((pq != null) && pq.remove(o))
          {
            --count;
            return true;
          }
        }
      }
      return false;
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public int size()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      return count;
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public Object take() throws InterruptedException
  {
    final ReentrantLock lock = this.lock;
    lock.lockInterruptibly();
    try
    {
      for (;;)
      {
        Object item = pollHighestPriority();
        if (item != null)
        {
          return item;
        }
        // Loops after waking because another consumer may have taken the signalled item.
        notEmpty.await();
      }
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public Object[] toArray()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      int k = 0;
      // Sized from count, so element order in the result is priority order, then list order.
      final Object[] a = new Object[count];
      for (LinkedList<Object> pq : queues)
      {
        if (pq != null)
        {
          final Iterator<Object> iterator = pq.iterator();
          while (iterator.hasNext())
          {
            a[k++] = iterator.next();
          }
        }
      }
      return a;
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object[] toArray(Object[] a)
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      int k = 0;
      // Grows to exactly count with the caller's component type when the given array is too short.
      if (a.length < count)
        a = (Object[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), count);
      for (LinkedList<Object> pq : queues)
      {
        if (pq != null)
        {
          final Iterator<Object> iterator = pq.iterator();
          while (iterator.hasNext())
          {
            a[k++] = iterator.next();
          }
        }
      }
      return a;
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public String toString()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try
    {
      // An empty queue prints as {}; otherwise each non-empty priority gets one tab-indented line
      // such as 0:[a, b].
      if (count == 0) return "{}";
      
      final StringBuilder sb = new StringBuilder();
      sb.append("{\n");
      
      final int max = queues.length;
      for (int n=0; n<max; ++n)
      {
        final LinkedList<Object> pq = queues[n];
        if ((pq != null) && (!pq.isEmpty()))
        {
          sb.append("\t").append(n).append(':').append(pq.toString()).append('\n');
        }
      }
      sb.append("\n}");
      return sb.toString();
      
    }
    finally
    {
      lock.unlock();
    }
  }

  // Removes the first item of the lowest-index non-empty queue; the caller holds the lock.
  private Object pollHighestPriority()
  {
    for (LinkedList<Object> linkedList : queues)
    {
      if (linkedList != null)
      {
        // offer rejects null items, so a null here means this list is empty and the search moves
        // to the next index.
        final Object object = linkedList.poll();
        if (object != null)
        {
          --count;
          return object;
        }        
      }
    }
    
    return null;
  }

}
