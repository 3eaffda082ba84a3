package com.cisco.smx.eventing.event.fields;

import com.cisco.smx.eventing.event.catalog.EvFieldsIntMapper;

/**
 * A long (or time) event field.
 */
public class LongEvField extends EvField implements NumericField, TranslatableField, AssignableField {

	private long value;

	public LongEvField(int id, long value) {
		super(id);
		this.value = value;
	}

	@Override
	public long getLongValue() {
		return value;
	}

	@Override
	public Object getValue() {
		return Long.valueOf(value);
	}

	@Override
	public Object getTranslatableValue() {
		return getValue();
	}

	@Override
	public void assignValue(AssignableValue v) {
		value = Long.parseLong(v.getStringValue().trim());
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
			String mapped = EvFieldsIntMapper.mapIntToString(getId(), null, (int) value);
			if (mapped != null) {
				return mapped;
			}
		}
		return String.valueOf(value);
	}
}
