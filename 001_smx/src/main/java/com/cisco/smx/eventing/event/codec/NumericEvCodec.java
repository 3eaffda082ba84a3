/*
 * Integer codec: every numeric field is written as its long value in one raw varint64 with no tag,
 * and decode narrows the value by the definition's type.
 */
package com.cisco.smx.eventing.event.codec;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.ByteEvField;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.IntEvField;
import com.cisco.smx.eventing.event.fields.LongEvField;
import com.cisco.smx.eventing.event.fields.NumericField;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Byte, int, long and time fields as a raw varint64; EvCodec.getEvId reads field 1 this way.
 */
public class NumericEvCodec extends EvFieldCodec {

	@Override
	public EvField decode(int fieldId, EvFieldDef.EvFieldType type, CodedInputStream cis) throws IOException {
		long value = cis.readRawVarint64();
		// BYTE and INT keep the low 8 or 32 bits, so 300 decoded for a BYTE field gives 44. LONG,
		// TIME and any other type keep the full long.
		switch (type) {
		case BYTE:
			return new ByteEvField(fieldId, (byte) value);
		case INT:
			return new IntEvField(fieldId, (int) value);
		default:
			return new LongEvField(fieldId, value);
		}
	}

	@Override
	public void encode(EvField field, CodedOutputStream cos) throws IOException {
		// No zigzag step is applied, so any negative value, -1 included, takes the full 10 varint
		// bytes.
		cos.writeRawVarint64(((NumericField) field).getLongValue());
	}
}
