package com.cisco.smx.eventing.engine.stats;

/**
 * Holds the statistics groups of one provider.
 */
public interface EvStatisticsContainer {

	void addStatistics(EvStatistics stats);

	void resetStatistics();

	/**
	 * In the default container, null unless a group of exactly that class was added.
	 */
	EvStatistics getStatistics(Class<? extends EvStatistics> statsType);

	String getDisplayString();
}
