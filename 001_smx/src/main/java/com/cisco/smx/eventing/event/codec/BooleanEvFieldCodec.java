/*
 * Boolean codec for the protobuf stream: the payload is the value alone as a varint, 1 for true
 * and 0 for false, with no tag. On decode, any nonzero varint reads as true.
 */
package com.cisco.smx.eventing.event.codec;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.BooleanEvField;
import com.cisco.smx.eventing.event.fields.EvField;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * A boolean as a one-byte varint.
 */
public class BooleanEvFieldCodec extends EvFieldCodec {

	@Override
	public EvField decode(int fieldId, EvFieldDef.EvFieldType type, CodedInputStream cis) throws IOException {
		return new BooleanEvField(fieldId, cis.readBool());
	}

	@Override
	public void encode(EvField field, CodedOutputStream cos) throws IOException {
		cos.writeBoolNoTag(((BooleanEvField) field).getBooleanValue());
	}
}
