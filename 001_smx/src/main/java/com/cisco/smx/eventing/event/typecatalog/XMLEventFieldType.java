/*
 * A field type entry of one event type, bound from XML attributes and elements by JAXB. A virtual
 * entry names an operator, optional constant values, and argument fields by name. The argument
 * names are resolved to field ids through a field catalog on first request and then cached.
 */
package com.cisco.smx.eventing.event.typecatalog;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.operators.FieldOperator;
import com.cisco.smx.eventing.event.fields.operators.FieldOperatorFactory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class XMLEventFieldType implements EventFieldType
{
	@XmlAttribute(name = "name")
	public String _name;

	@XmlAttribute(name = "virtual")
	public boolean _isVirtual = false;

	@XmlAttribute(name = "operatorType", required = false)
	public String _operatorType;

	@XmlElement(name = "value", required = false)
	private List<String> _values;
	
	@XmlElement(name = "argumentField", required = false)
	private List<String> _argumentFields;
	/**
	 * Filled on the first getArgumentFieldIds call and reused after that.
	 */
	private List<Integer> _argumentFieldIds;
	
	
	/**
	 * Resolved by the factory from the operatorType string on each call.
	 */
	public FieldOperator getOperator()
	{
		return FieldOperatorFactory.getOperator(_operatorType);
	}
	
	public List<String> getValues()
	{
		return _values;
	}
	
	/**
	 * Returns null for a non-virtual entry or one with no argument fields. Names missing from the
	 * catalog are logged and dropped, so arguments a and b with b unknown give only a's id. After
	 * the first call the cached list is returned and the catalog argument is ignored.
	 */
	public List<Integer> getArgumentFieldIds(EvFieldCatalog catalog)
	{
		if (!_isVirtual || _argumentFields == null)
			return null;
		if (_argumentFieldIds != null)
			return _argumentFieldIds;
		List<Integer> argumentFieldIds = new ArrayList<Integer>(_argumentFields.size());
		for (String argName : _argumentFields)
		{
			EvFieldDef argDef = catalog.getEvFieldDefByName(argName);
			if (argDef == null)
			{
				LogUtil.getLogger().severe("Could not find " + argName + " in catalog for FieldType " + _name);
				continue;
			}
			argumentFieldIds.add(argDef.getId());
		}
		_argumentFieldIds = argumentFieldIds;
		return _argumentFieldIds;
	}

	@Override
	public String getName()
	{
		return _name;
	}

	@Override
	public boolean isVirtual()
	{
		return _isVirtual;
	}
}
