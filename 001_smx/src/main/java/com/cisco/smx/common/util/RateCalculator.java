package com.cisco.smx.common.util;

/**
 * Rate of a growing count since the previous calculation (or since construction).
 */
public class RateCalculator {

	private long lastCount;
	private long lastTime = System.currentTimeMillis();

	public RateCalculator(long initialCount) {
		lastCount = initialCount;
	}

	/** The rate as e.g. "12345.6/sec". */
	public String calculateRate(long count) {
		long now = System.currentTimeMillis();
		// At least 1 ms, so two calls in one millisecond don't divide by zero; 5000 more counts in
		// 2500 ms give 2000.0/sec.
		double seconds = Math.max(now - lastTime, 1) / 1000.0;
		double rate = (count - lastCount) / seconds;
		lastCount = count;
		lastTime = now;
		return String.format("%.1f/sec", rate);
	}
}
