package com.cisco.smx.eventing.event.fields;

import com.cisco.smx.eventing.event.catalog.EvFieldsIntMapper;

/**
 * An int event field.
 */
public class IntEvField extends EvField implements NumericField, TranslatableField, AssignableField {

	private int value;

	public IntEvField(int id, int value) {
		super(id);
		this.value = value;
	}

	@Override
	public long getLongValue() {
		return value;
	}

	@Override
	public Object getValue() {
		return Integer.valueOf(value);
	}

	@Override
	public Object getTranslatableValue() {
		return getValue();
	}

	@Override
	public void assignValue(AssignableValue v) {
		value = Integer.parseInt(v.getStringValue().trim());
	}

	@Override
	public String getDisplayString() {
		return getDisplayString(null);
	}

	/**
	 * The mapped text for a field of the mapping file, else the number.
	 */
	@Override
	public String getDisplayString(Long eventTypeId) {
		if (EvFieldsIntMapper.isMappedField(getId())) {
			String mapped = EvFieldsIntMapper.mapIntToString(getId(), null, value);
			if (mapped != null) {
				return mapped;
			}
		}
		return String.valueOf(value);
	}
}
