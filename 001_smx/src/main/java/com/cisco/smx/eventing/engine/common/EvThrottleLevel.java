package com.cisco.smx.eventing.engine.common;

/**
 * Throttle level of the shared buffer: which severities producers should hold back.
 */
public enum EvThrottleLevel {
	/**
	 * Listed from ZERO to ALL; reordering changes the constants' ordinals.
	 */
	ZERO, LOW, MEDIUM, ALL
}
