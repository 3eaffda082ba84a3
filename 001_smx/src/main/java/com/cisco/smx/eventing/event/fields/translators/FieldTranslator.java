package com.cisco.smx.eventing.event.fields.translators;

import com.cisco.smx.eventing.event.fields.AssignableValue;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.TranslatableField;

import java.util.List;

/**
 * Computes the value of a "translate" virtual field; found by name through the
 * IFieldTranslatorFactory.
 */
public interface FieldTranslator {
	/**
	 * The name by which IFieldTranslatorFactory finds this translator.
	 */
	String getName();

	/**
	 * Returns null when there is nothing to assign.
	 */
	AssignableValue translate(TranslatableField field, List<QueryField> args, List<String> values);

	boolean requireAllFields();
}
