package com.cisco.smx.eventing.event.typecatalog;

import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.fields.conditions.ConditionMatcher;
import com.cisco.smx.eventing.event.fields.operators.FieldOperator;
import com.cisco.smx.eventing.event.fields.operators.ReverseFieldTranslator;

import java.util.List;

/**
 * A field derived from other fields of a record by an operator, optionally under a condition.
 */
public interface EventVirtualFieldType
{
	String getName();

	/**
	 * True when the field applies to every event type.
	 */
	boolean isCommon();

	FieldOperator getOperator();

	ConditionMatcher getConditionClass();

	List<String> getConditionFields();

	/**
	 * The catalog is passed in because the argument names are turned into ids through it.
	 */
	List<Integer> getArgumentFieldIds(EvFieldCatalog catalog);

	List<String> getArgumentFieldNames();

	/**
	 * The extra string parameters handed to the operator, as in FieldOperator.operate(result,
	 * args, values).
	 */
	List<String> getValues();

	ReverseFieldTranslator getReverseTranslator();
}
