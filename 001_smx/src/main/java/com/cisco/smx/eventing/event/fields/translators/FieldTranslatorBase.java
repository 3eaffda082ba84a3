/*
 * Gives translators the default that every argument field must be present.
 */
package com.cisco.smx.eventing.event.fields.translators;

public abstract class FieldTranslatorBase implements FieldTranslator {

	@Override
	public boolean requireAllFields() {
		return true;
	}
}
