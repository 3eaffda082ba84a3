package com.cisco.smx.reporting.topn.itemset;

public abstract class Item {
	/**
	 * A raw running value; getValue applies the operator's final step to it.
	 */
	protected long value;

	/**
	 * Reference to the descriptor of this item
	 */
	protected ItemDescriptor itemDesc;

	/**
	 * Number of elements seen in this Item
	 */
	protected long numElems;
	
	public abstract void updateValue(long newValue);
	public abstract boolean preventPrune(ItemDescriptor desc, float boost);
	public abstract long getValue();
}
