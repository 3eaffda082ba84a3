/*
 * A map key built from a list of values, equal to another when their lists are equal element by
 * element.
 */
package com.cisco.smx.eventing.event.fields.cache;

import java.util.List;

/**
 * A cache key made of several values.
 */
public class CompositeKeyValue {
	private final List<?> keyValues;

	public CompositeKeyValue(List<?> keyValues) {
		this.keyValues = keyValues;
	}

	public List<?> getKeyValues() {
		return keyValues;
	}

	@Override
	public boolean equals(Object obj) {
		// Order counts: [a, b] and [b, a] are different keys.
		return obj instanceof CompositeKeyValue && keyValues.equals(((CompositeKeyValue) obj).keyValues);
	}

	@Override
	public int hashCode() {
		// The list is held, not copied, so changing it after it is used as a map key changes its
		// hash.
		return keyValues.hashCode();
	}
}
