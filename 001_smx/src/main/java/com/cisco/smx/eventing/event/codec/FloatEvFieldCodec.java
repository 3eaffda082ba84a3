/*
 * Float codec built on protobuf's fixed32 encoding of the raw float bits, written without a tag.
 * Decode reads the same 4 bytes back, so NaN and infinities survive, and a truncated stream raises
 * an IOException.
 */
package com.cisco.smx.eventing.event.codec;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.FloatEvField;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * A float as 4 little-endian bytes.
 */
public class FloatEvFieldCodec extends EvFieldCodec {

	@Override
	public EvField decode(int fieldId, EvFieldDef.EvFieldType type, CodedInputStream cis) throws IOException {
		return new FloatEvField(fieldId, cis.readFloat());
	}

	@Override
	public void encode(EvField field, CodedOutputStream cos) throws IOException {
		cos.writeFloatNoTag(((FloatEvField) field).getFloatValue());
	}
}
