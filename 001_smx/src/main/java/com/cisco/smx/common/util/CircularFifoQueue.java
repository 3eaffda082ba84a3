package com.cisco.smx.common.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bounded FIFO queue that drops its oldest element when a new one is put while full; all methods
 * are synchronized.
 */
public class CircularFifoQueue<E> {

	private final int capacity;
	private final ArrayDeque<E> queue;

	public CircularFifoQueue(int capacity) {
		this.capacity = capacity;
		this.queue = new ArrayDeque<E>(capacity);
	}

	public synchronized void put(E e) {
		// At capacity the head (oldest) is dropped first, e.g. capacity 3 holding a,b,c becomes
		// b,c,d after put(d).
		if (queue.size() >= capacity) {
			queue.poll();
		}
		queue.add(e);
	}

	public synchronized int size() {
		return queue.size();
	}

	/** The oldest n elements (fewer if there are fewer), left in the queue. */
	public synchronized List<E> peek(int n) {
		// n of zero gives an empty list; a negative n makes this ArrayList constructor throw, here
		// and in get.
		List<E> list = new ArrayList<E>(Math.min(n, queue.size()));
		// The deque iterates from head to tail, so the list runs oldest first.
		Iterator<E> it = queue.iterator();
		while (list.size() < n && it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}

	/** The oldest n elements (fewer if there are fewer), removed from the queue. */
	public synchronized List<E> get(int n) {
		List<E> list = new ArrayList<E>(Math.min(n, queue.size()));
		while (list.size() < n && !queue.isEmpty()) {
			list.add(queue.poll());
		}
		return list;
	}
}
