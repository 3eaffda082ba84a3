package com.cisco.smx.reporting.topn;

/**
 * One tier of child-report rows reserved per parent key. Walking a parent's top-N list from its
 * last row upward, the tier advances once getEnd() rows have passed; each parent key in the tier
 * reserves getEntries() child rows, and the last tier takes the rest.
 */
public class Reservation {
	/**
	 * For example end 5 and entries 2: counted from the last row up, the first five parent keys
	 * each reserve 2 child rows before the next tier applies.
	 */
	private int end;
	private int entries;

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getEntries() {
		return entries;
	}

	public void setEntries(int entries) {
		this.entries = entries;
	}
}
