package com.cisco.smx.eventing.event.hpmevent;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;

/**
 * Base class for the HPM event fields.
 */
public abstract class HPMEventField {

	/** The clazz. */
	private final String clazz = HPMEventField.class.getName();

	/**
	 * Gets the event field.
	 *
	 * @return the event field
	 */
	public EvField getEventField() {
		try {
			// Any exception from fetching or building the field is logged and turns into a null
			// field.
			Integer value = fetchFieldValue();
			return createEventField(getFieldName(), value);
		} catch (Exception e) {
			LogUtil.error(clazz, "Exception thrown while trying to fetch the event field value", e);
			return null;
		}
	}

	/**
	 * It is redefined for all HPM metrics
	 *
	 * @return the event field name
	 */
	public abstract String getFieldName();

	/**
	 * abstract method to be redefined for all HPM metrics.
	 *
	 * @return the event field value
	 */
	protected abstract Integer fetchFieldValue();

	/**
	 * Creates the event field.
	 *
	 * @param fieldName the field name
	 * @param value the value
	 * @return the ev field
	 */
	protected EvField createEventField(String fieldName, Object value) {
		// The field name must be defined in the catalog, or the resulting exception is swallowed
		// by getEventField.
		EvFieldDef fieldDef = EvFieldCatalog.getEvFieldDefinitionByName(fieldName);
		EvField eventField = fieldDef.getInstance(value);
		return eventField;
	}
}
