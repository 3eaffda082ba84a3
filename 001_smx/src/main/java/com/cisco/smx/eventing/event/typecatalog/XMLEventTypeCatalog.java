package com.cisco.smx.eventing.event.typecatalog;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.StringUtils;
import com.cisco.smx.eventing.event.EvTypeIdUtils;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.conditions.ConditionMatcher;
import com.cisco.smx.eventing.event.fields.operators.ConditionalSetException;
import com.cisco.smx.eventing.event.fields.operators.FieldOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of one catalog XML file; several files are merged into one instance by the loader.
 */
@XmlRootElement(name = "EventTypeCatalog")
public class XMLEventTypeCatalog implements EventTypeCatalog

{
	private static Logger _logger = LogUtil
			.getLogger(XMLEventTypeCatalog.class.getName());

	@XmlAttribute(name = "name")
	String _name = "";

	@XmlAttribute(name = "targetEvType")
	String targetEventType = "";

	@XmlAttribute(name = "systemEvents")
	boolean mSystemEvents = false;

	@XmlAttribute(name = "excludeFromReports")
	boolean mExcludeFromReports = false;

	@XmlElement(name = "EventType")
	PriorityQueue<XMLEventType> _XMLEventTypes = new PriorityQueue<XMLEventType>();
	
	@XmlElement(name = "VirtualFieldType")
	PriorityQueue<XMLEventVirtualFieldType> _XMLVirtualFields = new PriorityQueue<XMLEventVirtualFieldType>();

	private HashMap<Long, XMLEventType> _eventIDEventTypeMap;

	private HashMap<String, XMLEventVirtualFieldType> _virtualFieldTypeMap;

	private HashMap<Long, String> _eventTypeId2NameMap;

	private HashMap<Long, String> _eventTypeId2ActionMap;

	/**
	 * Shared across all catalog instances; null until setVirtualFields runs, and every static
	 * lookup below fails with a NullPointerException before then.
	 */
	private static HashMap<Integer, EventVirtualFieldType> commonVfs;
	
	@Override
	public String getName()
	{
		return _name;
	}

	public String getTargetEvType()
	{
		return targetEventType;
	}

	/**
	 * Merging drops every derived map so each is rebuilt from the combined queues on next use.
	 * Duplicate ids are kept in the queue and resolved when the id map is built.
	 */
	public void mergeCatalog(XMLEventTypeCatalog catalog)
	{
		_XMLEventTypes.addAll(catalog._XMLEventTypes);
		_XMLVirtualFields.addAll(catalog._XMLVirtualFields);
		_virtualFieldTypeMap = null;   // Causes virtual field types map to be built again with the merged field types
		_eventIDEventTypeMap = null;   // Causes event id to type map to be built again with the merged event types
		_eventTypeId2NameMap = null;   // Causes the event id to event name map to be built again with the merged event type names
		_eventTypeId2ActionMap = null; // Causes the event id to event action map to be built again with the merged event actions
	}

	/**
	 * Double-checked lazy build; a duplicate name keeps the last one iterated.
	 */
	private void populateVirtualFieldTypeMap()
	{
		if (_virtualFieldTypeMap == null)
		{
			synchronized (this)
			{
				if (_virtualFieldTypeMap == null)
				{
					_virtualFieldTypeMap = new HashMap<String, XMLEventVirtualFieldType>();
					for (XMLEventVirtualFieldType vf : _XMLVirtualFields )
						_virtualFieldTypeMap.put(vf.getName(), vf);
				}
			}
		}
	}

	public boolean isVirtualField(String name)
	{
		populateVirtualFieldTypeMap();
		return _virtualFieldTypeMap.containsKey(name);
	}

	public XMLEventVirtualFieldType getVirtualFieldType(String name)
	{
		populateVirtualFieldTypeMap();
		return _virtualFieldTypeMap.get(name);
	}
	
	public Map<String, ? extends EventVirtualFieldType> getVirtualFieldTypes()
	{
		populateVirtualFieldTypeMap();
		return _virtualFieldTypeMap;
	}

	/**
	 * A catalog-wide exclude flag overrides every per-type setting; unknown ids are not excluded.
	 */
	public boolean shouldExcludeFromReports(long eventTypeId)
	{
		if (mExcludeFromReports == true)
		{
			return true;
		}

		XMLEventType eventType = getEventTypeFromID(eventTypeId);
		if (eventType != null)
		{
			return eventType.excludeFromReports;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Relies on equal ids sitting next to each other in iteration, but a PriorityQueue only orders
	 * its head, so non-adjacent duplicates overwrite earlier entries. Like the other lazy maps,
	 * this build is synchronized on the catalog.
	 */
	private synchronized HashMap<Long, XMLEventType> getEventTypeMap()
	{
		long lastID = -1;

		if (_eventIDEventTypeMap == null)
		{
			_eventIDEventTypeMap = new HashMap<Long, XMLEventType>();
			for (XMLEventType evt : _XMLEventTypes)
			{
				// Starting lastID at -1 means an event type with id -1 is treated as a duplicate
				// of nothing only if it comes first.
				if (lastID != evt.getID())
				{
					_eventIDEventTypeMap.put(evt.getID(), evt);
					lastID = evt.getID();
				}
				else
				{
					XMLEventType oldEvt = _eventIDEventTypeMap
							.get(evt.getID());
					_logger.info("Duplicate EventType id's: [" + evt.getID()
							+ "]" + evt.getName() + ":" + oldEvt.getName());
				}
			}
		}
		return _eventIDEventTypeMap;
	}
	
	public XMLEventType getEventType(long lid)
	{
		Map<Long, XMLEventType> eventTypeMap = getEventTypeMap();
		return eventTypeMap.get(lid);
	}

	@Override
	public Iterable<? extends EventType> getEventTypes()
	{
		return getEventTypeMap().values();
	}
	

	@Override
	public XMLEventType getEventTypeFromID(long id)
	{
		return getEventTypeMap().get(id);
	}

	private HashMap<Long, String> getEventTypeIdNameMap()
	{
		synchronized (this)
		{
			if (_eventTypeId2NameMap == null)
			{
				_eventTypeId2NameMap = new HashMap<Long, String>();
				HashMap<Long, XMLEventType> types = getEventTypeMap();
				for (XMLEventType type : types.values())
				{
					String displayName;
					// Without a display name the type name is turned into words for display.
					if (type._displayName == null || type._displayName.isEmpty())
						displayName = StringUtils.toWords(type._name);
					else
						displayName = type._displayName;
					_eventTypeId2NameMap.put(type.getID(), displayName);
				}
			}
		}
		return _eventTypeId2NameMap;
	}
	
	
	private HashMap<Long, String> getEventTypeIdActionMap()
	{
		synchronized (this)
		{
			if (_eventTypeId2ActionMap == null)
			{
				_eventTypeId2ActionMap = new HashMap<Long, String>();
				HashMap<Long, XMLEventType> types = getEventTypeMap();
				for (XMLEventType type : types.values())
				{
					String displayAction = "";
					if (type._displayAction == null || type._displayAction.isEmpty())
					{
						displayAction = "";
					}						
					else
						displayAction = type._displayAction;
					_eventTypeId2ActionMap.put(type.getID(), displayAction);
				}
			}
		}
		return _eventTypeId2ActionMap;
	}
	
	
	
	/**
	 * Must run before any virtual field is populated. Names not in the field catalog make
	 * getEvFieldDefByName return null and throw here.
	 */
	public void setVirtualFields(EvFieldCatalog catalog)
	{
		Map<String, ? extends EventVirtualFieldType> vfTypes = getVirtualFieldTypes();
		commonVfs = new HashMap<Integer, EventVirtualFieldType>();
		for (EventVirtualFieldType vfType : _XMLVirtualFields )
		{
			EvFieldDef fieldDef = catalog.getEvFieldDefByName(vfType.getName());
			if (vfType.isCommon())
				commonVfs.put( fieldDef.getId(), vfTypes.get(vfType.getName()) );

		}
		for (XMLEventType evt : _XMLEventTypes)
		{
			HashMap<Integer, EventVirtualFieldType> vfs = new HashMap<Integer, EventVirtualFieldType>(); 
			for (EventFieldType field : evt.getFieldTypes())
			{
				if (vfTypes.containsKey(field.getName()))
				{
					EvFieldDef fieldDef = catalog.getEvFieldDefByName(field.getName());					
					vfs.put(fieldDef.getId(), vfTypes.get(field.getName()));
				}
			}
			evt.setVirtualFieldTypes(vfs);
		}
	}

	public static void populateCommonVirtualFields(Event record)
	{
		for (EventVirtualFieldType vFieldType : commonVfs.values())
		{
			populateVirtualField(record, vFieldType, commonVfs);
		}
	}
	
	/**
	 * Builds one virtual field on the record, recursing into argument fields that are themselves
	 * virtual. Returns null when the field is unknown, its condition fails, the arguments are
	 * missing, or the operator rejects it.
	 */
	public static EvField populateVirtualField(QueryRecord record, EventVirtualFieldType vf, Map<Integer, ? extends EventVirtualFieldType> virtualFieldTypes)
	{
		String fieldName = vf.getName();
		if (_logger.isLoggable(Level.FINEST))
			_logger.finest("populateVirtualField - virtual-field name=" + fieldName);

		// If we want to support creation of virtual fields not in the catalog,
		// we would create new EvFieldDef entries here.
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		EvFieldDef fieldDef = catalog.getEvFieldDefByName(fieldName);
		if (fieldDef == null)
		{
			_logger.severe("Could not find " + fieldName + " in catalog, skipping");
			return null;
		}
				
		// If the virtual field has already been populated
		// (and therefore must be compatible) - reuse it.
		EvField field = null;		
		// Reuse also stops repeated work when several virtual fields share an argument.
		if (  (field = record.getPopulatedVirtualField(fieldDef.getId())) != null)
		{
			return field;
		}
		
		field = fieldDef.getType().getInstance(fieldDef.getId());
		field.setVirtual(true);
		FieldOperator operator = vf.getOperator();
		// Conditions are only checked for Event records; other query records always go on to the
		// operator.
		if (record instanceof Event)
		{
			Event event = (Event)record;
			
			// Do not populate the virtual field if the event is not
			// supposed to carry the field based on the event-type.
			@SuppressWarnings("rawtypes")
			ConditionMatcher condition = vf.getConditionClass();
			if (condition != null)
			{
				if (!condition.matches(event, vf.getConditionFields()))
					return null;
			}			
		}

		
		// Ok, we are going to populate the field. Search for all the
		// arguments needed for this operator and populate the field
		// by invoking the appropriate operator.
		List<Integer> argumentIds = vf.getArgumentFieldIds(catalog);
		boolean allArgsPresent = true;
		boolean anArgPresent = false;
		ArrayList<QueryField> arguments = null;

		if (argumentIds != null)
		{
			arguments = new ArrayList<QueryField>(argumentIds.size());
			
			for (Integer argFieldId : argumentIds)
			{
				// First check if we already have the argument field in
				// record and if we do not find it, recursively populate
				// the argument field. After that, check the field again
				// to see if it is there.
				QueryField argField = record.getField(argFieldId);
				// A cycle among virtual argument fields would recurse without end, since nothing
				// is added to the record until the operator succeeds.
				if ((argField == null) && isVirtualField(argFieldId, catalog, virtualFieldTypes))
				{
					argField = populateVirtualField(record, argFieldId, catalog, virtualFieldTypes);
				}
				if (argField != null)
				{
					arguments.add(argField);
					anArgPresent = true;
				}
				else
				{
					// If the field operation requires the arguments
					// to be ordered for invocation of the appropriate
					// field operation and if the argument is missing
					// populate with a null (as for the fixed order of
					// arguments, we will assume the operation may
					// handle the null values correctly).
					if (operator.requireArgOrdering())
					{
						arguments.add(null);
					}
					allArgsPresent = false;
				}
			}
		}
		
		// Now check if the field operation requires the presence of
		// all the arguments (fields and values). In case all fields
		// and values are not present, do not populate and return null.
		if (!allArgsPresent)
		{
			if (operator.requireAllFields(vf.getValues()))
				return null;
			
			// Else, field operation may decide what is right here.			
			if (!anArgPresent)
			{
				return null;
			}
		}

		try
		{
			// Conditional fields require the field setter to always throw ConditionalSetException
			// so that they are never added to the virtual field
			operator.operate(field, arguments, vf.getValues());
			record.addVirtualField(field);
			return field;
		}
		catch (ConditionalSetException e)
		{
			return null;
		}
		catch (Exception e)
		{
			LogUtil.getLogger().log(Level.WARNING, "Skipping field: " + field.getFieldName(), e);
			LogUtil.logException(e);
			return null;
		}
	}
	
	/**
	 * Only ids in the passed map are derived here; a common field reached through a type-specific
	 * map is reported virtual but not populated.
	 */
	private static QueryField populateVirtualField(QueryRecord record,
			int fieldId, EvFieldCatalog catalog,
			Map<Integer, ? extends EventVirtualFieldType> _virtualFieldTypes)
	{
		if (!_virtualFieldTypes.containsKey(fieldId))
			return null;
		return populateVirtualField(record, _virtualFieldTypes.get(fieldId), _virtualFieldTypes);
	}
	
	private static boolean isVirtualField(int id, EvFieldCatalog catalog, Map<Integer, ? extends EventVirtualFieldType> _virtualFieldTypes)
	{
		return _virtualFieldTypes.containsKey(id) || commonVfs.containsKey(id);
	}
	
	public static EvField populateCommonVirtualField(QueryRecord record, int fieldId, EvFieldCatalog catalog)
	{
		if (!commonVfs.containsKey(fieldId))
			return null;
		return populateVirtualField(record, commonVfs.get(fieldId), commonVfs);
	}
	
	
	public static boolean isCommonVirtualField(int id)
	{
		return commonVfs.containsKey(id);
	}


	public String getFalconEventName(long eventId)
	{
		return getCatalogEventName( eventId);
	}
	
	public String getCatalogEventName(long eventId)
	{
		populateVirtualFieldTypeMap();
		return (getEventTypeIdNameMap().get(eventId));
	}
	
	
	public String getFalconEventAction(long eventId) 
	{
		populateVirtualFieldTypeMap();	
		
		return (getEventTypeIdActionMap().get(eventId));	
	}
	
	
	/**
	 * Linear scan, case-insensitive over display names; the first match in hash order wins when
	 * names repeat.
	 */
	public long getFalconEventTypeId(String eventName)
	{
		populateVirtualFieldTypeMap();
		for (Map.Entry<Long, String> mapEntry : getEventTypeIdNameMap().entrySet())
		{
			if (mapEntry.getValue().equalsIgnoreCase(eventName))
			{
				return mapEntry.getKey();
			}
		}
		
		return EvTypeIdUtils.INVALID_EVENT_ID;
	}

}
