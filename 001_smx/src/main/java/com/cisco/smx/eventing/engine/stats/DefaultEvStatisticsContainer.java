/*
 * Holds statistics groups keyed by their runtime class, and every method takes the instance lock,
 * so add, reset, lookup and display never interleave.
 */
package com.cisco.smx.eventing.engine.stats;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one statistics group per class; adding a group of a class already held replaces it.
 */
public class DefaultEvStatisticsContainer implements EvStatisticsContainer {

	/**
	 * Insertion order fixes the order of getDisplayString, and a replaced group keeps the position
	 * of the group it replaces.
	 */
	private final Map<Class<? extends EvStatistics>, EvStatistics> stats = new LinkedHashMap<Class<? extends EvStatistics>, EvStatistics>();

	public synchronized void addStatistics(EvStatistics s) {
		stats.put(s.getClass(), s);
	}

	public synchronized void resetStatistics() {
		for (EvStatistics s : stats.values()) {
			s.reset();
		}
	}

	/**
	 * Lookup needs the exact runtime class, so a subclass group is not found under its parent
	 * class and the result is null.
	 */
	public synchronized EvStatistics getStatistics(Class<? extends EvStatistics> statsType) {
		return stats.get(statsType);
	}

	public synchronized String getDisplayString() {
		StringBuilder sb = new StringBuilder();
		for (EvStatistics s : stats.values()) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(s.getDisplayString());
		}
		return sb.toString();
	}
}
