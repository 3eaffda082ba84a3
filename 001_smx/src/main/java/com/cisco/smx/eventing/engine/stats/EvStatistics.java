package com.cisco.smx.eventing.engine.stats;

/**
 * One group of statistics kept by a component or the event system.
 */
public abstract class EvStatistics {

	/** How a setter applies its value: replace the figure, or add to it. */
	public enum Op {
		SET, ADD
	}

	public abstract void reset();

	/**
	 * One line of text; the container joins groups with spaces.
	 */
	public abstract String getDisplayString();
}
