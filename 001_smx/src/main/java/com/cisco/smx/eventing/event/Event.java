/*
 * Represents one event record: id, type, severity, receive time, source and metadata sit in plain
 * fields, and every other field sits in an ordered list plus an id map guarded by synchronizing on
 * that list. addField sends these core ids to their setters and all other ids to the list, while
 * getField looks in the core values, then the map, and finally asks the shared virtual field
 * populator. The same data feeds display maps, indexable field lists, the codec that encodes the
 * event to bytes, and Lucene documents built from indexable fields plus the encoded bytes.
 */
package com.cisco.smx.eventing.event;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.engine.store.Partition;
import com.cisco.smx.eventing.engine.store.Store;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.BooleanEvField;
import com.cisco.smx.eventing.event.fields.ByteEvField;
import com.cisco.smx.eventing.event.fields.CompoundEvField;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.EvFieldIndexer;
import com.cisco.smx.eventing.event.fields.LongEvField;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.regenerate.EventTypeSpecificInterface;
import com.cisco.smx.eventing.event.regenerate.EventTypeSpecificMethodManager;
import com.cisco.smx.eventing.event.typecatalog.EventType;
import com.cisco.smx.eventing.event.typecatalog.XMLEventTypeCatalog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

public class Event implements QueryRecord {
	
	/**
	 * Looked up from EvEventSystem on the first getVFP call and shared by all events; while the
	 * component is not registered it stays null and the lookup repeats on every call.
	 */
	private static VirtualFieldPopulator _virtualFieldPopulator = null;
	private static Logger _logger = LogUtil.getLogger(Event.class.getName());
	private boolean includeInReport = true;
	/**
	 * Only the keys matter, since all values are null. Its six ids make hasField report true
	 * without a search and decide which core values getAllFields includes, so normalized severity
	 * and the extended-fields flag are left out there, though getPrimitiveValueAsEvField handles
	 * them.
	 */
	public static HashMap<Integer, Integer> _primitiveFieldIdMap = new HashMap<Integer, Integer>();
	
	static {
		_primitiveFieldIdMap.put(EvFieldCatalog.EVID_FID, null);
		_primitiveFieldIdMap.put(EvFieldCatalog.EVENT_TYPE_ID, null);
		_primitiveFieldIdMap.put(EvFieldCatalog.SEVERITY_FID, null);
		_primitiveFieldIdMap.put(EvFieldCatalog.RECV_TIME_FID , null);
		_primitiveFieldIdMap.put(EvFieldCatalog.EVENT_SRC_ID , null);
		_primitiveFieldIdMap.put(EvFieldCatalog.EVENT_META_DATA_ID , null);
	}

	protected static final int INITIAL_FIELD_SIZE = 10;
	
	/**
	 * Default of 6, which getNormalizedSeverity maps to 9.
	 */
	protected byte severity = 6;
	protected long recvTime;
	protected long eventSrcId;
	protected ArrayList<EvField> fields = new ArrayList<EvField>(
			INITIAL_FIELD_SIZE);
	/**
	 * Holds the most recently added field for each id, while the fields list keeps every added
	 * field in order, duplicates included.
	 */
	protected Map<Integer, EvField> fieldIdMap = new HashMap<Integer, EvField>();
	protected ArrayList<Integer> externalFields;
	protected boolean containsExtendedFields = false;
	protected boolean containsIPv6Address = false;
	protected long id; 
	protected long eventTypeId;
	public CodecManager.ObjectType _objectType;
	protected byte evMetaData = 0;
	private EvFieldCatalog _catalog;
	/**
	 * Once true, getField no longer asks the populator for missing virtual fields.
	 */
	protected boolean doneVirtualField = false;
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"MM/dd HH:mm:ss SSS");
	
	/*
	 * For storing temporary info.
	 */
	protected Map<Object,Object> properties = new HashMap<Object, Object>();


	public Event(EvFieldCatalog catalog, CodecManager.ObjectType objectType) {
		_objectType = objectType;
		_catalog = catalog;
	}

	public Event() {
		this(EvFieldCatalog.getInstance(), CodecManager.ObjectType.EV_OBJECT);
	}

	public Event(EvFieldCatalog catalog) {
		this(catalog, CodecManager.ObjectType.EV_OBJECT);
	}

	protected  Event(CodecManager.ObjectType objectType ) {
		this(EvFieldCatalog.getInstance(), objectType);
	}

	public EvFieldCatalog getCatalog() {
		return _catalog;
	}

	public long getId() {
		return id;
	}

	public void setId(long evId) {
		this.id = evId;
	}

	public void setEventTypeId(long eventTypeId) {
		this.eventTypeId = eventTypeId;
	}

	public long getEventTypeId() {
		return eventTypeId;
	}

	public EvType getEvType() {
		return EvTypeIdUtils.getType(eventTypeId);
	}

	public long getTimestamp() {
		return recvTime;
	}

	public long getRecvTime() {
		return recvTime;
	}

	public void setRecvTime(long recvTime) {
		this.recvTime = recvTime;
	}

	public long getEventSrcId() {
		return eventSrcId;
	}

	public void setEventSrcId(long eventSrcId) {
		this.eventSrcId = eventSrcId;
	}

	/**
	 * Maps raw severities in bands: 0 to 3 give 8, 4 to 6 give 9, 7 gives 10, and anything above 7
	 * is returned unchanged. For example, 5 gives 9 and 12 stays 12; a negative byte falls in the
	 * first band and gives 8.
	 */
	public byte getNormalizedSeverity() {
		byte ret = severity;
		if (severity <= 3) {
			// Emergency, Alert, Critical, Error
			ret = 8;
		} else if (severity <= 6) {
			// Warning, Notice, Info
			ret = 9;
		} else if (severity <= 7) {
			// Debug
			ret = 10;
		}
		return ret;
	}

	public byte getSeverity() {
		return severity;
	}

	public void setSeverity(byte severity) {
		this.severity = severity;
	}
	
	public byte getEvMetaData() {
		return evMetaData;
	}

	public void setEvMetaData(byte md) {
		this.evMetaData = md;
	}

	/**
	 * Core ids count as present whatever their value; any other id is searched in the top-level
	 * list only, so subfields of compound fields are not found here.
	 */
	public boolean hasField(int id) {
		if (_primitiveFieldIdMap.containsKey(id)) {
			return true;
		} else {
			synchronized (fields) {
				if (getLastIndexOfField(id, fields) != -1) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Returns a new list: core values first, in HashMap key order, then the stored fields in the
	 * order they were added. The caller can change the list without touching the event.
	 */
	public List<EvField> getAllFields() {
		List<EvField> ret = new ArrayList<EvField>();
		addPrimitiveFieldsToList(ret);
		synchronized (fields) {
			ret.addAll(fields);
		}
		return ret;
	}

	protected void addPrimitiveFieldsToList(List<EvField> list) {
		Iterator<Integer> iterator = _primitiveFieldIdMap.keySet().iterator();
		while(iterator.hasNext())
		{
			int fieldId = iterator.next();
			list.add(getPrimitiveValueAsEvField(fieldId));
		}
	}
	
	

	public void compactEv() {
		synchronized (fields) {
			fields.trimToSize();
		}
		if (externalFields != null) {
			externalFields.trimToSize();
		}
	}

	/**
	 * Returns null while no populator component is registered, and callers check for that.
	 */
	private VirtualFieldPopulator getVFP() {
		if (_virtualFieldPopulator == null) {
			_virtualFieldPopulator = 
				(VirtualFieldPopulator) EvEventSystem.getInstance().getComponent(
						EvSystemComponent.VIRTUAL_FIELD_POPULATOR);
		}
		return _virtualFieldPopulator;
	}

	/**
	 * Returns null when there is no populator to supply the type catalog.
	 */
	public EventType getEventType() {
		VirtualFieldPopulator vfp = getVFP();
		if (vfp == null) {
			return null;
		}
		XMLEventTypeCatalog typeCatalog = getVFP().getCatalog();
		EventType type = null;
		type = typeCatalog.getEventTypeFromID(getEventTypeId());
		return type;
	}

	/**
	 * The long id is narrowed to int. A field found in the core values or the map is returned as
	 * is, and the populator is asked for a virtual field only while populateVirtualFields has not
	 * yet run; the request runs while holding the fields lock.
	 */
	public EvField getField(long l) {
		EvField ret = getConcreteField(l);
		int id = (int) l;
		if (ret == null) {
			synchronized (fields) {
				VirtualFieldPopulator vfp = getVFP();
				if (vfp != null && vfp.isVirtualField(this, id) && !doneVirtualField) {
					ret = vfp.populateVirtualField(this, id);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Core ids yield a new field built from the current values on each call; other ids yield the
	 * last field added with that id, or null.
	 */
	private EvField getConcreteField(long l) {
		int id = (int) l;
		EvField ret = getPrimitiveValueAsEvField(id);
		if (ret == null) {
			synchronized (fields) {
				ret = fieldIdMap.get(new Integer(id));
			}
		}
		return ret;
	}
	
	public EvField getPopulatedVirtualField(long l) {
		return getConcreteField(l);
	}
	
	/**
	 * Populates the virtual fields of this event once, using the virtual field populator.
	 */
	public void populateVirtualFields() {
		if (!doneVirtualField) {
			VirtualFieldPopulator vfp = getVFP();
			if (vfp != null) {
				vfp.processEvent(this);
			}
 		}
		// The flag is set even when no populator exists, so a populator registered later never
		// processes this event in bulk or on demand.
		doneVirtualField = true;
	}

	/**
	 * A core id yields a one-element list. Otherwise every match is collected, including matches
	 * nested inside compound fields, and null is returned, not an empty list, when nothing
	 * matches.
	 */
	public List<EvField> getFields(int id) {
		List<EvField> ret = new ArrayList<EvField>();
		EvField f = getPrimitiveValueAsEvField(id);
		if (f != null) {
			ret.add(f);
			return ret;
		}
		
		synchronized (fields) {
			findFieldInList(fields, id, ret);
		}
		return (ret.size() == 0) ? null : ret;
	}

	/**
	 * Depth-first: a compound field whose own id matches is added and its subfields are still
	 * searched, so the result can contain both the parent and nested matches.
	 */
	private static void findFieldInList(List<EvField> srcList, int id,
			List<EvField> results) {
		if (srcList != null) {
			for (EvField field : srcList) {
				if (field.getId() == id) {
					results.add(field);
				}
				if (field instanceof CompoundEvField) {
					CompoundEvField cField = (CompoundEvField) field;
					findFieldInList(cField.getSubFields(), id, results);
				}
			}
		}
	}

	/**
	 * Builds a fresh wrapper from the current value each time, so changing the returned field does
	 * not change the event.
	 */
	public EvField getPrimitiveValueAsEvField(int id) {
		switch (id) {
		case EvFieldCatalog.EVID_FID:
			return new LongEvField(id, getId());

		case EvFieldCatalog.EVENT_TYPE_ID:
			return new LongEvField(id, getEventTypeId());
			
		case EvFieldCatalog.SEVERITY_FID:
			return new ByteEvField(id, getSeverity());

		case EvFieldCatalog.RECV_TIME_FID:
			return new LongEvField(id, getRecvTime());

		case EvFieldCatalog.EVENT_SRC_ID:
			return new LongEvField(id, getEventSrcId());

		case EvFieldCatalog.N_SEVERITY_FID:
			return new ByteEvField(id, getNormalizedSeverity());

		case EvFieldCatalog.HAS_EXT_FIELDS_FID:
			return new BooleanEvField(id, hasExtendedFields());
			
		case EvFieldCatalog.EVENT_META_DATA_ID:
			return new ByteEvField(id, getEvMetaData());

		}
		return null;
	}

	public void addVirtualField(EvField field) {
		addField(field);
	}

	/**
	 * The catalog must have a definition for every id added here. A field with a core id must be
	 * of the matching class, such as LongEvField for the event id, or the cast throws; such fields
	 * are copied into the plain fields and not kept in the list.
	 */
	public void addField(EvField field) {
		EvField f;
		int fId = field.getId();

		// Only turns the flag on; an explicit HAS_EXT_FIELDS_FID field handled below can still set
		// it back to false.
		if (!hasExtendedFields()
				&& _catalog.getEvFieldDef(fId).isExtendedField()) {
			setHasExtendedFields(true);
		}

		switch (fId) {
		case EvFieldCatalog.EVID_FID:
			f = field;
			setId(((LongEvField) f).getLongValue());
			break;

		case EvFieldCatalog.EVENT_TYPE_ID:
			f = field;
			setEventTypeId(((LongEvField) f).getLongValue());
			break;
			
		case EvFieldCatalog.SEVERITY_FID:
			f = field;
			setSeverity(((ByteEvField) f).getByteValue());
			break;

		case EvFieldCatalog.RECV_TIME_FID:
			f = field;
			setRecvTime(((LongEvField) f).getLongValue());
			break;

		case EvFieldCatalog.EVENT_SRC_ID:
			f = field;
			setEventSrcId(((LongEvField) f).getLongValue());
			break;

		case EvFieldCatalog.HAS_EXT_FIELDS_FID:
			f = field;
			setHasExtendedFields(((BooleanEvField) f).getBooleanValue());
			break;
			
		case EvFieldCatalog.EVENT_META_DATA_ID:
			f = field;
			setEvMetaData(((ByteEvField) f).getByteValue());
			break;


		default:
			// The list and the map change under the same lock, so readers never see one without
			// the other.
			synchronized (fields) {
				fields.add(field);
				fieldIdMap.put(field.getId(), field);
			}
		}
	}

	public byte getEvObjectTypeCode() {
		return _objectType.getTypeCode();
	}

	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(getAllFields().toString());

		return b.toString();
	}

	protected String getRecvTimeDisplayString() {
		return timeFormat.format(new Date(recvTime));
	}

	/**
	 * Scans from the end, so with duplicates the index of the last occurrence is returned; -1 when
	 * absent or the list is null.
	 */
	private static int getLastIndexOfField(int id, List<EvField> list) {
		if (list == null) {
			return -1;
		}
		for (int i = list.size() - 1; i >= 0; --i) {
			if (list.get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	protected final void addIfNotNull(List<EvField> list, EvField fld) {
		if (fld != null) {
			list.add(fld);
		}
	}

	public List<Integer> getExternalFieldIDs() {
		return externalFields;
	}
	
	/**
	 * The list is created on the first call; repeated ids are appended again.
	 */
	public void setExternalFieldID(int id) {
		if(externalFields == null)
			this.externalFields = new ArrayList<Integer>();
		externalFields.add(Integer.valueOf(id));
	}
	
	public boolean hasExtendedFields() {
		return containsExtendedFields;
	}

	private void setHasExtendedFields(boolean val) {
		this.containsExtendedFields = val;
	}

	public void setHasIPv6Address(boolean val) {
		this.containsIPv6Address = val;
	}

	public boolean hasIPv6Address() {
		return containsIPv6Address;
	}
	
	public byte[] toBytes() throws IOException {
		return _objectType.getCodec().encode(this);
	}
	

	
	/**
	 * Every field from getAllFields is cast to QueryField, so each field class must implement it
	 * or a ClassCastException is thrown.
	 */
	public List<QueryField> getIndexableFields() {
		List<QueryField> fields = new ArrayList<QueryField>();

		for (EvField field : getAllFields()) {
			if (((QueryField) field).isIndexed()) {
				fields.add((QueryField) field);
			}
		}

		return fields;
	}
	
	/**
	 * An explicit setIncludeInReport(false) wins; otherwise the type catalog decides, and without
	 * a populator the event is included.
	 */
	public boolean includeInReports() {
		if (!includeInReport) {
			return false;
		}
		VirtualFieldPopulator vfp = getVFP();
		XMLEventTypeCatalog typeCatalog = vfp == null ? null : vfp.getCatalog();
		if (vfp != null) {
			return !typeCatalog.shouldExcludeFromReports(eventTypeId);
		} else {
			return true;
		}
	}
	
	public void setIncludeInReport(boolean includeInReport) {
		this.includeInReport = includeInReport;
	}
	
	/**
	 * Virtual fields are populated first so they show up. Values are keyed by the catalog field
	 * name, so when several fields share a name the last one in getAllFields order wins.
	 */
	public HashMap<String, String> asDisplayableRec() { 
		_logger.finest("asDisplayableRec - starts");
		HashMap<String, String> ret = new HashMap<String, String>();

		EvFieldCatalog catalog = getCatalog();

		populateVirtualFields();

		_logger.finest("asDisplayableRec - after populating virtual fields");

		
		List<EvField> fds = getAllFields();
		boolean isDescFieldExist = false; 
		
		for (EvField evF : fds) {
			if(evF.getId() == 11)
				isDescFieldExist = true;
			String name = catalog.getEvFieldDef(evF.getId()).getName();
			if ( evF.getId() == EvFieldCatalog.EVENT_TYPE_ID){
				// The event type is shown as the id from EvTypeIdUtils.getId, not as the stored
				// type id.
				int origId = EvTypeIdUtils.getId( getEventTypeId());
				ret.put(name,String.valueOf(origId));
			}else{
				ret.put(name, evF.getDisplayString(getEventTypeId()));
			}
		}

		if(!isDescFieldExist){
			// No description field on the event: generate one from the event type, under the same field name.
			EventTypeSpecificMethodManager eventMethodMgr = (EventTypeSpecificMethodManager) EvEventSystem.getInstance().getComponent(
					EvSystemComponent.EVENT_REGENERATE_MANAGER);
			EventTypeSpecificInterface inf = eventMethodMgr.getInterface(EvTypeIdUtils.getType(getEventTypeId()));
			
			// When the manager has no interface for the type, the map simply has no entry for
			// field 11.
			if(inf!=null){
				String desc = inf.getDescription(this);
				ret.put(catalog.getEvFieldDef(11).getName(), desc);
			}
		}
		
		_logger.finest("asDisplayableRec - ends");

		return ret;

	}
	
	@SuppressWarnings("unchecked")
	public Document convertToDocument() {
		Document document = Store.luceneContext.get().getLuceneDocument();
		HashMap<Integer, Field> documentFields = Store.luceneContext.get().getLuceneFields();
		document.getFields().clear();

		List<QueryField> fields = getIndexableFields();
		HashMap<Integer, QueryField> fieldMap = new HashMap<Integer, QueryField>();
		// One entry per id: when ids repeat, the last field in getAllFields order wins.
		for (QueryField field : fields) {
			fieldMap.put(field.getId(), field);
		}

		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		for (QueryField field : fieldMap.values()) {
			if (((EvField)field).isVirtual()) {
				//Virtual fields would already have been indexed as real fields
				//during event normalization. So don't index them here.
				continue;
			}

			// Indexing needs a prepared Lucene field for the id; ids without one are logged and
			// skipped, not added.
			Field docField = documentFields.get(Integer.valueOf(field.getId()));
			if (docField != null) {
				EvFieldDef fieldDef = catalog.getEvFieldDef(field.getId());
				EvFieldIndexer indexer = fieldDef.getIndexer();
				indexer.setIndexFieldValue(fieldDef.getType(), field.getValue(), docField);
				document.add(docField);
			} else {
				LogUtil.getLogger().severe("Lucene document Field not found : " + field.getFieldName());
			}
		}
		byte[] data = null;
		try {
			data = this.toBytes();
		} catch (IOException e) {
			if (LogUtil.getLogger().isLoggable(Level.SEVERE)) {
				LogUtil.getLogger().severe("exception in encode: " + e.toString());
				LogUtil.logException(e);
			}
		}

		if (data != null) {
			Field dataField = documentFields.get(
					Integer.valueOf(Partition.DATA_FIELD_ID));
			if (dataField != null) {
				dataField.setBytesValue(data);
				document.add(dataField);
			}
		}


		return document;
	}
	
	@Override
	public QueryRecord.Type getRecordType() {
		return QueryRecord.Type.EVENT;
	}
	
	/**
	 * Lucene's removeField drops only the first field named "data"; the offset string put in its
	 * place is stored but not indexed.
	 */
	public Document convertToDocument(String dataOffset) {
		Document doc = convertToDocument();
		doc.removeField("data");
		Field dataField = new Field("data", dataOffset, Field.Store.YES, Field.Index.NO);
		doc.add(dataField);
		return doc;
	}

	/**
	 * Builds a new document that is not tied to any event: the id is indexed as one untokenized
	 * term without norms and not stored, and the whole byte array is kept as a stored binary
	 * field.
	 */
	public static Document convertToDocument(String superDocId, byte[] superDocData) {
		Document doc = new Document();
		Field field = new Field("evDocID", superDocId, Field.Store.NO, Field.Index.NOT_ANALYZED_NO_NORMS);
		doc.add(field);
        field = new Field("data", superDocData, 0, superDocData.length);
        doc.add(field);
        return doc;
	}
	
	/**
	 * Events carry no partition timestamp: the getter always returns 0 and the setter ignores its
	 * argument.
	 */
	public long getPartitionTimestamp() {
		return 0L;
	}
	
	public void setPartitionTimestamp(long timestamp) {
		// Do Nothing.
	}
	
	public Object getProperty(Object key) {
		return properties.get(key);
	}
	
	/**
	 * Returns the value this key held before, or null if it had none.
	 */
	public Object setProperty(Object key, Object value) {
		return properties.put(key, value);
	}
}
