/*
 * Holds a queue's current size, its maximum size and its throttle level, each a volatile field
 * that other threads read and write independently.
 */
package com.cisco.smx.eventing.engine.stats;

import com.cisco.smx.eventing.engine.common.EvThrottleLevel;

/**
 * Size and throttle level of a queue such as the shared buffer (sizes in blocks).
 */
public class EvQueueStatistics extends EvStatistics {

	private volatile int queueSize = 0;
	private volatile int queueMaxSize = 0;
	private volatile EvThrottleLevel throttleLevel = EvThrottleLevel.ZERO;

	public int getQueueSize() {
		return queueSize;
	}

	public void setQueueSize(int size) {
		queueSize = size;
	}

	public int getQueueMaxSize() {
		return queueMaxSize;
	}

	public void setQueueMaxSize(int size) {
		queueMaxSize = size;
	}

	public EvThrottleLevel getThrottleLevel() {
		return throttleLevel;
	}

	public void setThrottleLevel(EvThrottleLevel level) {
		throttleLevel = level;
	}

	/**
	 * Keeps queueMaxSize, so the capacity survives a statistics reset, while the throttle goes
	 * back to ZERO.
	 */
	@Override
	public void reset() {
		queueSize = 0;
		throttleLevel = EvThrottleLevel.ZERO;
	}

	/**
	 * For example "queue: 3/10, throttle: LOW".
	 */
	@Override
	public String getDisplayString() {
		return "queue: " + queueSize + "/" + queueMaxSize + ", throttle: " + throttleLevel;
	}
}
