/*
 * The JAXB binding of a catalog-level virtual field definition. It names the operator that
 * computes the field, optional constant values, argument fields and an optional condition. A
 * "common" type makes the catalog apply it to events of every type. Argument names are resolved to
 * field ids once, then cached. The catalog keeps these in a PriorityQueue ordered by name and
 * looks them up by name.
 */
package com.cisco.smx.eventing.event.typecatalog;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.conditions.ConditionMatcher;
import com.cisco.smx.eventing.event.fields.conditions.ConditionMatcherFactory;
import com.cisco.smx.eventing.event.fields.operators.FieldOperator;
import com.cisco.smx.eventing.event.fields.operators.FieldOperatorFactory;
import com.cisco.smx.eventing.event.fields.operators.ReverseFieldTranslator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class XMLEventVirtualFieldType implements
		Comparable<XMLEventVirtualFieldType>, EventVirtualFieldType
{
	@XmlAttribute(name = "name")
	public String _name;

	@XmlAttribute(name = "operatorType", required = false)
	public String _operatorType;

	@XmlAttribute(name = "type", required = false)
	public String _type;

	@XmlAttribute(name = "conditionClass", required = false)
	public String _conditionClass;

	/**
	 * Passed with the event to the condition matcher to decide whether the field applies.
	 */
	@XmlElement(name = "conditionField", required = false)
	private List<String> _conditionFields;

	@XmlElement(name = "value", required = false)
	private List<String> _values;

	@XmlElement(name = "argumentField", required = false)
	private List<String> _argumentFields;

	private List<Integer> _argumentFieldIds;

	/**
	 * When false, getReverseTranslator returns null and the operator is not asked for a
	 * translator.
	 */
	@XmlElement(defaultValue = "true")
	private boolean _reverseTranslate = true;

	@Override
	public ReverseFieldTranslator getReverseTranslator()
	{
		if (!_reverseTranslate)
			return null;

		// The operator builds the translator from this field's constant values.
		return this.getOperator().getReverseFieldTranslator(_values);
	}

	@Override
	public FieldOperator getOperator()
	{
		// The operator is looked up by name on every call, not stored.
		return FieldOperatorFactory.getOperator(this._operatorType);
	}

	@Override
	public boolean isCommon()
	{
		// Matches "common" in any case. A missing type attribute means the field is not common.
		return _type != null && _type.equalsIgnoreCase("common");
	}

	@Override
	public List<String> getValues()
	{
		return _values;
	}

	@Override
	public List<String> getConditionFields()
	{
		return _conditionFields;
	}

	public boolean hasCondition()
	{
		return _conditionClass != null;
	}

	@SuppressWarnings("rawtypes")
	public ConditionMatcher getConditionClass()
	{
		// Without a conditionClass this is null, and the catalog then populates the field with no
		// condition check. Otherwise the matcher comes from the factory singleton by class name.
		ConditionMatcher cc = this.hasCondition() ? ConditionMatcherFactory
				.getInstance().getConditionMatcher(_conditionClass) : null;
		return cc;
	}

	@Override
	public List<Integer> getArgumentFieldIds(EvFieldCatalog catalog)
	{
		// Unlike the field-type entry, there is no virtual check here; only missing argument
		// fields give null.
		if (_argumentFields == null)
			return null;
		if (_argumentFieldIds != null)
			return _argumentFieldIds;
		List<Integer> argumentFieldIds = new ArrayList<Integer>(
				_argumentFields.size());
		// Unknown names are logged and skipped, so the list can be shorter than the names. With
		// names a, b, c and b unknown, the ids are for a and c. The first result is cached, and
		// later calls ignore their catalog argument.
		for (String argName : _argumentFields)
		{
			EvFieldDef argDef = catalog.getEvFieldDefByName(argName);
			if (argDef == null)
			{
				LogUtil.getLogger().severe(
						"Could not find " + argName
								+ " in catalog for FieldType " + _name);
				continue;
			}
			argumentFieldIds.add(argDef.getId());
		}
		_argumentFieldIds = argumentFieldIds;
		return _argumentFieldIds;
	}

	@Override
	public List<String> getArgumentFieldNames()
	{
		// The raw names, including any that getArgumentFieldIds could not resolve.
		return _argumentFields;
	}

	@Override
	public String getName()
	{
		return _name;
	}

	@Override
	public int compareTo(XMLEventVirtualFieldType type)
	{
		// Orders by name, which gives the catalog's PriorityQueue of virtual field types its
		// ordering.
		return this.getName().compareTo(type.getName());
	}
}
