/*
 * One event type bound by JAXB from a catalog entry. Its virtual field map, keyed by field id, is
 * set after loading through setVirtualFieldTypes. Populating a virtual field delegates to the
 * catalog's static populateVirtualField, passing this map so argument fields can be computed
 * recursively. Instances are ordered by numeric id.
 */
package com.cisco.smx.eventing.event.typecatalog;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.fields.EvField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class XMLEventType implements Comparable<XMLEventType>, EventType
{

	@XmlAttribute(required = true, name = "name")
	public String _name;

	@XmlAttribute(name = "displayName")
	public String _displayName;

	@XmlAttribute(name = "displayAction")
	public String _displayAction; 
	
	@XmlAttribute(required = true, name = "id")
	public long _id;

	@XmlAttribute(name = "level")
	public String _level = "info";
	
	@XmlElement(required=true, name="Description")
	public String description;
	
	/**
	 * Read by the catalog's shouldExcludeFromReports when the whole catalog is not excluded.
	 */
	@XmlElement(defaultValue="false")
	public boolean excludeFromReports;

	@XmlElement(name = "FieldType")
	public List<XMLEventFieldType> _fieldTypes = new ArrayList<XMLEventFieldType>();
	
	/**
	 * Empty until setVirtualFieldTypes runs, so before that no field is virtual for this type
	 * except common ones.
	 */
	private Map<Integer, ? extends EventVirtualFieldType> _virtualFieldTypes = new HashMap<Integer, EventVirtualFieldType>();

	@Override
	public int compareTo(XMLEventType o)
	{
		XMLEventType fet = o;
		// Compares ids ascending, which gives the catalog's PriorityQueue of event types its
		// ordering.
		return Long.valueOf(_id).compareTo(fet._id);
	}

	@Override
	public Iterable<? extends EventFieldType> getFieldTypes()
	{
		return _fieldTypes;
	}

	public void setVirtualFieldTypes(Map<Integer, ? extends EventVirtualFieldType> vfs)
	{
		_virtualFieldTypes = vfs;
	}
	
	@Override
	public void populateVirtualFields(QueryRecord record)
	{
		// Every entry gets the whole map, so an argument that is itself one of this type's virtual
		// fields is computed on demand.
		for (EventVirtualFieldType vFieldType : _virtualFieldTypes.values())
		{
			XMLEventTypeCatalog.populateVirtualField(record, vFieldType, _virtualFieldTypes);
		}
	}

	@Override
	public EvField populateVirtualField(QueryRecord record, int fieldId)
	{
		// Only this type's own virtual fields are handled here, so a common virtual field id
		// returns null even though isVirtualField accepts it.
		if (!_virtualFieldTypes.containsKey(fieldId))
			return null;
		return XMLEventTypeCatalog.populateVirtualField(record, _virtualFieldTypes.get(fieldId), _virtualFieldTypes);
	}

	@Override
	public String getName()
	{
		return _name;
	}

	@Override
	public long getID()
	{
		return _id;
	}

	public Level getLevel()
	{
		// Mapped from the level string on each call. The default is "info".
		return LogUtil.mapLogLevel(_level);
	}

	@Override
	public boolean isVirtualField(int id)
	{
		return _virtualFieldTypes.containsKey(id) || XMLEventTypeCatalog.isCommonVirtualField(id);
	}

	@Override
	public String getDescription()
	{
		return description;
	}

}
