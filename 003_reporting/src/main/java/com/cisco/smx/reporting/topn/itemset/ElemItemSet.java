package com.cisco.smx.reporting.topn.itemset;

/** Receives elements one at a time
 *
 * @param <ItemType>
 */

public interface ElemItemSet<ItemType> {
	/**
	 * Adds one element to the set.
	 */
	public void addItem(ItemType element);
}
