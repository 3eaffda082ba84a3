package com.cisco.smx.eventing.filter.criteria;

import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.fields.NumericField;

/**
 * True when a numeric field lies in [low, high]; an event without the field does not match.
 */
public class NumericEventCriteria implements EventCriteria {

	private final int id;
	private final long low;
	private final long high;

	public NumericEventCriteria(int id, long low, long high) {
		this.id = id;
		this.low = low;
		this.high = high;
	}

	@Override
	public boolean matches(Event e) {
		// The cast requires field id to be a NumericField.
		NumericField field = (NumericField) e.getField(id);
		if (field == null) {
			return false;
		}
		long v = field.getLongValue();
		// Both bounds are inclusive; low > high matches nothing.
		return v >= low && v <= high;
	}
}
