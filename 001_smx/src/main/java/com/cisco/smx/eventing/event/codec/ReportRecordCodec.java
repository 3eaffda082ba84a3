/*
 * Turns a ReportRecord into bytes and back, in the layout the class comment gives. The stored id
 * of each entry chooses how its payload is read. A key's payload goes through the codec of its
 * catalog field, and any other entry's payload is a varint64 long. Decode reads fields in exactly
 * the order encode writes them, so both methods must change together.
 */
package com.cisco.smx.eventing.event.codec;

import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.ReportRecord;
import com.cisco.smx.eventing.event.ReportRecordType;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.ReportField;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Encodes a report record as: type byte, record-type name ("" without a type), partition time,
 * then (varint64 stored id + payload)* and 0. Keys are written with their catalog field's codec,
 * values as varint64. Virtual fields and the report name field are not written; the name comes
 * back through the record type.
 */
public class ReportRecordCodec extends Codec {

	@Override
	public ReportRecord decode(byte[] data) throws IOException {
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		CodedInputStream cis = CodedInputStream.newInstance(data);
		// The type byte is read only to move past it; this method assumes the caller has already
		// chosen this codec for it.
		cis.readRawByte(); // type byte
		String typeName = cis.readString();
		long partitionTime = cis.readRawVarint64();

		Set<QueryField> keys = new HashSet<QueryField>();
		List<ReportField> values = new ArrayList<ReportField>();
		// The loop stops only at the end marker, so data cut off before it makes the next read
		// throw instead of returning a partial record.
		for (long storedId = cis.readRawVarint64(); storedId != EvCodec.END_OF_FIELDS_MARKER; storedId = cis
				.readRawVarint64()) {
			// The catalog id is the low 32 bits. For SUM over catalog id 7 the stored id is (1 <<
			// 32) | 7 = 4294967303, so id is 7 and getType gives SUM from the high word 1.
			int id = (int) storedId;
			QueryField.Type type = QueryField.Type.getType(storedId);
			if (type == QueryField.Type.KEY) {
				EvFieldDef def = catalog.getEvFieldDef(id);
				// The key codec reads its own payload length from the stream, so it must take
				// exactly the bytes that its encode wrote.
				keys.add(def.getCodec().decode(id, def.getType(), cis));
			} else {
				values.add(new ReportField(id, type, cis.readRawVarint64()));
			}
		}

		// Keys go to the constructor and value fields are added after it, which is why the loop
		// buffers the values instead of adding them as it reads.
		ReportRecord record = new ReportRecord(keys);
		for (ReportField value : values) {
			record.addValueField(value);
		}
		record.setPartitionTimestamp(partitionTime);
		if (!typeName.isEmpty()) {
			// Only the name can be restored, so the record type is rebuilt with an empty set; an
			// empty name leaves the record without a type.
			record.setReportRecordType(new ReportRecordType(typeName, new HashSet<String>()));
		}
		return record;
	}

	@Override
	protected boolean encode(CodedOutputStream cos, QueryRecord qr) throws IOException {
		ReportRecord record = (ReportRecord) qr;
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		cos.writeRawByte(CodecManager.ObjectType.REPORT_RECORD.getTypeCode());
		// An untyped record writes "", which decode reads as no type.
		cos.writeStringNoTag(record.getEventType() == null ? "" : record.getEventType().getName());
		cos.writeRawVarint64(record.getPartitionTimestamp());

		for (Map.Entry<Long, QueryField> entry : record.getFields().entrySet()) {
			QueryField field = entry.getValue();
			if (QueryField.Type.getType(entry.getKey()) == QueryField.Type.REPORT_ID
					|| (field instanceof EvField && ((EvField) field).isVirtual())) {
				continue;
			}
			// The map key is already the stored id, with the kind in the high word, so decode can
			// tell keys from aggregates before it reads the payload.
			cos.writeRawVarint64(entry.getKey());
			if (field instanceof ReportField) {
				cos.writeRawVarint64(((ReportField) field).getLongValue());
			} else {
				// Any field that is not a ReportField is cast to EvField and written by its
				// catalog codec, the same one decode uses for KEY ids.
				catalog.getEvFieldDef(field.getId()).getCodec().encode((EvField) field, cos);
			}
		}
		cos.writeRawVarint64(EvCodec.END_OF_FIELDS_MARKER);
		return true;
	}
}
