/*
 * Counts the events a component took in, sent out, dropped and marked high-priority, each in an
 * AtomicLong so that concurrent updates are not lost. Each setter takes an Op that chooses between
 * adding and replacing.
 */
package com.cisco.smx.eventing.engine.stats;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Event counters of a component; safe to update from several threads.
 */
public class EvComponentStatistics extends EvStatistics {

	private final AtomicLong eventCountIn = new AtomicLong();
	private final AtomicLong eventCountOut = new AtomicLong();
	private final AtomicLong eventDropCount = new AtomicLong();
	private final AtomicLong eventHighPriority = new AtomicLong();
	private volatile int lagPercentage = 0;
	private volatile long lastUpdateTime = 0;

	/**
	 * ADD adds atomically and any other Op (SET) overwrites: a count of 5 becomes 8 with ADD 3,
	 * and 3 with SET 3.
	 */
	private static void apply(AtomicLong counter, Op op, long value) {
		if (op == Op.ADD) {
			counter.addAndGet(value);
		} else {
			counter.set(value);
		}
	}

	public void setLastUpdateTime(long time) {
		lastUpdateTime = time;
	}

	public long getEventCountIn() {
		return eventCountIn.get();
	}

	public void setEventCountIn(Op op, long value) {
		apply(eventCountIn, op, value);
	}

	public long getEventCountOut() {
		return eventCountOut.get();
	}

	public void setEventCountOut(Op op, long value) {
		apply(eventCountOut, op, value);
	}

	public long getEventDropCount() {
		return eventDropCount.get();
	}

	public long getEventHighPriority() {
		return eventHighPriority.get();
	}

	public void setEventHighPriority(Op op, long value) {
		apply(eventHighPriority, op, value);
	}

	public int getLagPercentage() {
		return lagPercentage;
	}

	public void setLagPercentage(int lag) {
		lagPercentage = lag;
	}

	/**
	 * Clears the counters and the lag but leaves lastUpdateTime as it was.
	 */
	@Override
	public void reset() {
		eventCountIn.set(0);
		eventCountOut.set(0);
		eventDropCount.set(0);
		eventHighPriority.set(0);
		lagPercentage = 0;
	}

	/**
	 * Shows only in, out and lag, leaving out the drop and high-priority counts, for example "in:
	 * 8, out: 2, lag: 0%".
	 */
	@Override
	public String getDisplayString() {
		return "in: " + eventCountIn.get() + ", out: " + eventCountOut.get() + ", lag: " + lagPercentage + "%";
	}
}
