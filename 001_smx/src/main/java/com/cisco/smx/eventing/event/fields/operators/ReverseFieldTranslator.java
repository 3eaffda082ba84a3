package com.cisco.smx.eventing.event.fields.operators;

import com.cisco.smx.eventing.event.fields.translators.ReverseFieldTranslationResult;
import com.cisco.smx.eventing.event.typecatalog.EventVirtualFieldType;

import java.util.Set;

/**
 * Turns condition values on a virtual field into values of the field it is computed from.
 */
public interface ReverseFieldTranslator {
	/**
	 * The values arrive as a set, so duplicate condition values are translated once.
	 */
	ReverseFieldTranslationResult reverseTranslate(EventVirtualFieldType virtualFieldType, Set<String> values);
}
