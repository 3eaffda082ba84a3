package com.cisco.smx.eventing.engine.stats;

/**
 * Something that keeps statistics and refreshes them on the statistics timer.
 */
public interface EvStatisticsProvider {

	EvStatisticsContainer getStatistics();

	EvStatistics getStatistics(Class<? extends EvStatistics> statsType);

	/**
	 * Called on the statistics timer with that refresh's time.
	 */
	void updateStats(long updateTime);
}
