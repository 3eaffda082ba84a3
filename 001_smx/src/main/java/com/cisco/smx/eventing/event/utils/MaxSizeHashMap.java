package com.cisco.smx.eventing.event.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that drops its eldest entry when a put takes it above the maximum size.
 */
@SuppressWarnings("serial")
public class MaxSizeHashMap<K, V> extends LinkedHashMap<K, V> {

	private int maxSize;

	public MaxSizeHashMap(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Checked after each insertion, in insertion order. Lowering maxSize removes nothing until
		// the next put, and then one entry.
		return size() > maxSize;
	}
}
