package com.cisco.smx.reporting.topn;

import java.util.Comparator;

/**
 * Orders elements by their natural order.
 */
public class DefaultComparator<E extends Comparable<E>> implements Comparator<E> {
	public int compare(E a, E b) {
		// Ascending order; a null first element throws NullPointerException.
		return a.compareTo(b);
	}
}
