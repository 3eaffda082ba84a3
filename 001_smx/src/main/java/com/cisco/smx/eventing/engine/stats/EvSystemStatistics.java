package com.cisco.smx.eventing.engine.stats;

import java.util.concurrent.atomic.AtomicLong;

/**
 * EPS figures of the event system, set by EvStatisticsService.
 */
public class EvSystemStatistics extends EvStatistics {

	/** Sum of the instantaneous EPS samples since the last getTotalInstEps() call. */
	private static final AtomicLong totalInstEps = new AtomicLong();

	private volatile long instantaneousEps = 0;
	private volatile long rollingAvgEps = 0;
	private volatile long recentEps = 0;
	private volatile long recentEpsDuration = 0;

	public long getInstantaneousEps() {
		return instantaneousEps;
	}

	public void setInstantaneousEps(long eps) {
		instantaneousEps = eps;
	}

	public long getRollingAvgEps() {
		return rollingAvgEps;
	}

	public void setRollingAvgEps(long eps) {
		rollingAvgEps = eps;
	}

	/**
	 * The two values are written one after the other, not as one step.
	 */
	public void setRecentEps(long eps, long durationMs) {
		recentEps = eps;
		recentEpsDuration = durationMs;
	}

	public long getRecentEps() {
		return recentEps;
	}

	public long getRecentEpsDuration() {
		return recentEpsDuration;
	}

	/**
	 * Adds to a static sum, so samples from every instance go into the same total.
	 */
	public void addTotalInstEps(long eps) {
		totalInstEps.addAndGet(eps);
	}

	/**
	 * @return the sum of the instantaneous EPS samples added since the last call, which resets it
	 */
	public static long getTotalInstEps() {
		// Read and reset happen in one atomic step, so no sample added in between is lost. After
		// adding 100 and 250 this returns 350, then 0.
		return totalInstEps.getAndSet(0);
	}

	@Override
	public void reset() {
		// The static total is left alone.
		instantaneousEps = 0;
		rollingAvgEps = 0;
		recentEps = 0;
		recentEpsDuration = 0;
	}

	@Override
	public String getDisplayString() {
		return "instant EPS: " + instantaneousEps + ", rolling EPS: " + rollingAvgEps + ", recent EPS: " + recentEps;
	}
}
