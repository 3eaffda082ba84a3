package com.cisco.smx.eventing.event.fields;

import com.cisco.smx.eventing.event.catalog.EvFieldsIntMapper;

/**
 * The common part of the byte, int and long event fields: they translate and display as their
 * number, or as its mapped text for a field of the mapping file.
 */
public abstract class WholeNumberEvField extends EvField implements NumericField, TranslatableField, AssignableField {

	protected WholeNumberEvField(int id) {
		super(id);
	}

	@Override
	public Object getTranslatableValue() {
		return getValue();
	}

	@Override
	public String getDisplayString() {
		// Same as passing no event type; eventTypeId is not used below.
		return getDisplayString(null);
	}

	@Override
	public String getDisplayString(Long eventTypeId) {
		if (EvFieldsIntMapper.isMappedField(getId())) {
			// The mapper gets the value cast to int, so only the low 32 bits count: 4294967297L
			// maps as 1. Without mapped text the number is shown.
			String mapped = EvFieldsIntMapper.mapIntToString(getId(), null, (int) getLongValue());
			if (mapped != null) {
				return mapped;
			}
		}
		return String.valueOf(getLongValue());
	}
}
