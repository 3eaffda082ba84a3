package com.cisco.smx.common.util;

/**
 * Heap figures of this JVM, in bytes.
 */
public class HeapStatus {

	private static final HeapStatus INSTANCE = new HeapStatus();

	public static HeapStatus getHeapStatus() {
		return INSTANCE;
	}

	public long maxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	public long totalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	/** Free bytes of the heap allocated so far (totalMemory). */
	public long freeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	/** Used heap (total minus free) as a percentage of the maximum heap. */
	public double percentOfMemoryUsed() {
		// Used heap over the maximum, e.g. 512 MB total, 128 MB free and 1024 MB max give 37.5.
		return (totalMemory() - freeMemory()) * 100.0 / maxMemory();
	}
}
