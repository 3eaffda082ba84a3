package com.cisco.smx.eventing.event.fields.translators;

public interface IFieldTranslatorFactory {
	/**
	 * Returns null for an unknown name.
	 */
	FieldTranslator getTranslator(String name);

	/**
	 * The translator can afterwards be found through getTranslator under its getName.
	 */
	void addTranslator(FieldTranslator translator);
}
