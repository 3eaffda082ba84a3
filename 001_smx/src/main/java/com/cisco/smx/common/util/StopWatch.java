package com.cisco.smx.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Named timers of the calling thread.
 */
public final class StopWatch {

	/**
	 * One map per thread, so equal names on different threads don't collide.
	 */
	private static final ThreadLocal<Map<String, Long>> STARTS = ThreadLocal.withInitial(HashMap::new);

	private StopWatch() {
	}

	public static void start(String name) {
		STARTS.get().put(name, System.currentTimeMillis());
	}

	/** The time since start(name) on this thread, e.g. "15 ms". */
	public static String stop(String name) {
		// Removed, so a second stop gives "not started".
		Long start = STARTS.get().remove(name);
		return start == null ? "not started" : (System.currentTimeMillis() - start) + " ms";
	}
}
