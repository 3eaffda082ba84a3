package com.cisco.smx.eventing.event.fields;

/**
 * A field whose value a FieldTranslator can translate.
 */
public interface TranslatableField {

	/**
	 * Byte, int, long and float fields give their boxed value.
	 */
	Object getTranslatableValue();
}
