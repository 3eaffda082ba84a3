package com.cisco.smx.eventing.event;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.EvFieldIndexer;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.ReportField;
import com.cisco.smx.eventing.event.typecatalog.EventType;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

/**
 * One row of a report: key fields (EvFields) and aggregated value fields (ReportFields), all keyed
 * by their stored id. The report name is held under REPORT_ID's stored id of field 10028.
 */
public class ReportRecord implements QueryRecord {

	private static final String CLASSNAME = ReportRecord.class.getName();

	private static final int REPORT_NAME_FID = 10028;
	private static final int REPORT_TOTAL_FID = 10039;
	/**
	 * Key of the report name in the fields map, shared by both constructors, setReportRecordType
	 * and convertToDocument.
	 */
	private static final long REPORT_NAME_STORED_ID = QueryField.Type.REPORT_ID.convertIdToStoredId(REPORT_NAME_FID);

	private final Map<Long, QueryField> fields = new LinkedHashMap<Long, QueryField>();

	private ReportRecordType recordType;

	private long partitionTimestamp;

	/**
	 * Fixed at construction; getTimestamp falls back to it while no partition timestamp is set.
	 */
	private final long creationTime = System.currentTimeMillis();

	public ReportRecord(Set<QueryField> keys) {
		for (QueryField key : keys) {
			// a report name read back from a store as a key belongs under REPORT_ID's stored id
			fields.put(key.getId() == REPORT_NAME_FID ? REPORT_NAME_STORED_ID : key.getStoredId(), key);
		}
	}

	/**
	 * Rebuilds a record from the stored fields of a document that convertToDocument made.
	 */
	public ReportRecord(Document doc) {
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		String timeName = catalog.getEvFieldDef(EvFieldCatalog.RECV_TIME_FID).getIndexIdString();
		for (IndexableField f : doc.getFields()) {
			// Skips indexed copies, which share their names with the stored fields.
			if (!f.fieldType().stored()) {
				continue;
			}
			// Matched by name first, since the time is stored under its catalog index name rather
			// than a hex stored id.
			if (f.name().equals(timeName)) {
				partitionTimestamp = f.numericValue().longValue();
				continue;
			}
			long storedId = Long.parseLong(f.name(), 16);
			// The low 32 bits serve as the catalog field id.
			int id = (int) storedId;
			// Only aggregated values are stored as numbers; keys are stored as bytes in their
			// catalog encoding.
			if (f.numericValue() != null) {
				addValueField(new ReportField(id, QueryField.Type.getType(storedId), f.numericValue().longValue()));
				continue;
			}
			EvFieldDef def = catalog.getEvFieldDef(id);
			BytesRef data = f.binaryValue();
			try {
				EvField key = def.getCodec().decode(id, def.getType(),
						CodedInputStream.newInstance(data.bytes, data.offset, data.length));
				// The report name becomes the record type, with an empty set. setReportRecordType
				// also puts the name back into the map.
				if (storedId == REPORT_NAME_STORED_ID) {
					setReportRecordType(new ReportRecordType(key.getValue().toString(), new HashSet<String>()));
				} else {
					fields.put(storedId, key);
				}
			} catch (IOException e) {
				// A key that cannot be decoded is logged and left out; the rest of the record is
				// still rebuilt.
				LogUtil.error(CLASSNAME, "Could not decode stored field " + def.getName(), e);
			}
		}
	}

	public void addValueField(ReportField field) {
		fields.put(field.getStoredId(), field);
	}

	/**
	 * Also puts the report name under REPORT_ID's stored id of field 10028; null leaves the record
	 * without a type.
	 */
	public void setReportRecordType(ReportRecordType recordType) {
		this.recordType = recordType;
		// Null clears the type but leaves any earlier name field in the map.
		if (recordType != null) {
			fields.put(REPORT_NAME_STORED_ID,
					EvFieldCatalog.getInstance().getEvFieldDef(REPORT_NAME_FID).getInstance(recordType.getName()));
		}
	}

	/**
	 * All fields keyed by stored id, for ReportRecordCodec.
	 */
	public Map<Long, QueryField> getFields() {
		// Read-only view; it reflects later changes to the record.
		return Collections.unmodifiableMap(fields);
	}

	@Override
	public QueryField getField(long storedId) {
		return fields.get(storedId);
	}

	@Override
	public EvField getPopulatedVirtualField(long id) {
		QueryField f = fields.get(id);
		return (f instanceof EvField) ? (EvField) f : null;
	}

	@Override
	public void addVirtualField(EvField field) {
		fields.put(field.getStoredId(), field);
	}

	@Override
	public boolean hasField(int id) {
		// The plain id is looked up as a stored id, so only fields whose stored id equals their id
		// match.
		return fields.containsKey((long) id);
	}

	/**
	 * The partition timestamp, or the creation time while that is not set.
	 */
	@Override
	public long getTimestamp() {
		// A partition timestamp of 0 counts as not set.
		return (partitionTimestamp != 0) ? partitionTimestamp : creationTime;
	}

	@Override
	public long getPartitionTimestamp() {
		return partitionTimestamp;
	}

	@Override
	public void setPartitionTimestamp(long timestamp) {
		this.partitionTimestamp = timestamp;
	}

	@Override
	public Type getRecordType() {
		return Type.TOPN;
	}

	@Override
	public EventType getEventType() {
		return recordType;
	}

	@Override
	public boolean includeInReports() {
		return true;
	}

	@Override
	public byte[] toBytes() throws IOException {
		return CodecManager.ObjectType.REPORT_RECORD.getCodec().encode(this);
	}

	/**
	 * Each field (virtual ones excluded) is stored under its stored id in hex, keys in their
	 * catalog encoding and values as longs, and indexed through the catalog field's indexer when
	 * that field is indexed. The partition timestamp goes into field 5, which searches sort on.
	 */
	@Override
	public Document convertToDocument() {
		Document doc = new Document();
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		for (Map.Entry<Long, QueryField> entry : fields.entrySet()) {
			QueryField field = entry.getValue();
			// Virtual fields are not stored; asDisplayableRec repopulates them from the record
			// type.
			if (field instanceof EvField && ((EvField) field).isVirtual()) {
				continue;
			}
			// Hex of the stored id, which the Document constructor parses back with radix 16.
			String name = Long.toHexString(entry.getKey());
			EvFieldDef def = catalog.getEvFieldDef(field.getId());
			if (field instanceof ReportField) {
				doc.add(new StoredField(name, ((ReportField) field).getLongValue()));
			} else {
				try {
					doc.add(new StoredField(name, encodeKey(def, (EvField) field)));
				} catch (IOException e) {
					LogUtil.error(CLASSNAME, "Could not encode field " + def.getName(), e);
					// A key that cannot be encoded is left out of the document, indexed copy
					// included.
					continue;
				}
			}
			// The report name and total are always indexed, whatever the catalog says.
			if (def.isIndexedField() || field.getId() == REPORT_NAME_FID || field.getId() == REPORT_TOTAL_FID) {
				addIndexedField(doc, def, name, field.getValue());
			}
		}
		EvFieldDef timeDef = catalog.getEvFieldDef(EvFieldCatalog.RECV_TIME_FID);
		addIndexedField(doc, timeDef, timeDef.getIndexIdString(), partitionTimestamp);
		// Also stored, since the Document constructor reads back only stored fields.
		doc.add(new StoredField(timeDef.getIndexIdString(), partitionTimestamp));
		return doc;
	}

	private static void addIndexedField(Document doc, EvFieldDef def, String name, Object value) {
		EvFieldIndexer indexer = def.getIndexer();
		Field field = indexer.createField(name);
		indexer.setIndexFieldValue(def.getType(), value, field);
		doc.add(field);
	}

	private static byte[] encodeKey(EvFieldDef def, EvField key) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CodedOutputStream cos = CodedOutputStream.newInstance(out);
		def.getCodec().encode(key, cos);
		// CodedOutputStream buffers, so without the flush the array may miss bytes.
		cos.flush();
		return out.toByteArray();
	}

	/**
	 * Populates the type's virtual fields first. Keys show under their catalog name, aggregated
	 * values under "name:operator" (e.g. "Protocol:sum"), the report name under the name of 10028.
	 */
	@Override
	public HashMap<String, String> asDisplayableRec() {
		if (recordType != null) {
			// Virtual fields are added first, so they show in the result too.
			recordType.populateVirtualFields(this);
		}
		HashMap<String, String> ret = new HashMap<String, String>();
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		for (Map.Entry<Long, QueryField> entry : fields.entrySet()) {
			QueryField field = entry.getValue();
			String name = catalog.getEvFieldDef(field.getId()).getName();
			// The aggregation comes from the map key's stored id, not from the field.
			QueryField.Type type = QueryField.Type.getType(entry.getKey());
			switch (type) {
			case SUM:
			case MIN:
			case MAX:
			case AVG:
			case COUNT:
				name = name + ":" + type.name().toLowerCase();
				break;
			default:
				break;
			}
			// Fields sharing a display name overwrite each other; the later one in map order wins.
			ret.put(name, field.getDisplayString());
		}
		return ret;
	}
}
