package com.cisco.smx.reporting.topn;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * Utility class: a TreeSet that always contain at most N elements, and would automatically dismiss
 * elements less than the Nth element.
 */
public class FixedSizeTreeSet<E extends Comparable<E>> {
	private static final long serialVersionUID = 1L;

	private int maxMapSize;
	private TreeSet<E> treeSet;
	private Comparator<? super E> _comparator;

	public FixedSizeTreeSet(int size) {
		this(new DefaultComparator<E>(), size);
	}

	public FixedSizeTreeSet(Comparator<? super E> comparator, int size) {
		maxMapSize = size;
		treeSet = new TreeSet<E>(comparator);
		_comparator = comparator;
	}

	public boolean add(E value) {
		// Duplicates under the comparator are rejected even when the set is not full.
		if (treeSet.contains(value)) {
			return false;
		}
		// When full, the smallest element is evicted only if value ranks above it; equal ranks are
		// kept out. With a size of 0, nothing is ever added.
		if (treeSet.size() == maxMapSize) {
			// map is full - compare with min
			if (!treeSet.isEmpty() && _comparator.compare(value, treeSet.first()) > 0) {
				treeSet.pollFirst();
				return treeSet.add(value);
			} else {
				return false;
			}
		} else {
			return treeSet.add(value);
		}
	}

	public boolean addAll(Collection<? extends E> collection) {
		boolean rc = false;

		for (E c : collection) {
			if (add(c)) {
				rc = true;
			}
		}
		return rc;
	}

	/**
	 * Returns the live set, so outside changes can bypass the size limit.
	 */
	public TreeSet<E> getTreeSet() {
		return treeSet;
	}
}
