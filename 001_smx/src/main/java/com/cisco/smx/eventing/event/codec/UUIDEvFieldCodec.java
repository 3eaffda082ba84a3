/*
 * Writes and reads a UUID field's payload as two fixed 8-byte words, so every UUID takes 16 bytes
 * whatever its value, unlike the varint payloads. Decode must read the words in the same order
 * encode writes them.
 */
package com.cisco.smx.eventing.event.codec;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.UUIDEvField;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.UUID;

/**
 * A UUID as its most and then least significant 8 bytes, little-endian.
 */
public class UUIDEvFieldCodec extends EvFieldCodec {

	@Override
	public EvField decode(int fieldId, EvFieldDef.EvFieldType type, CodedInputStream cis) throws IOException {
		// Reading lsb before msb would quietly build a different UUID, because both words have the
		// same size.
		long msb = cis.readRawLittleEndian64();
		long lsb = cis.readRawLittleEndian64();
		return new UUIDEvField(fieldId, new UUID(msb, lsb));
	}

	@Override
	public void encode(EvField field, CodedOutputStream cos) throws IOException {
		// The field's value is expected to be a UUID; another type fails the cast.
		UUID uuid = (UUID) field.getValue();
		cos.writeRawLittleEndian64(uuid.getMostSignificantBits());
		cos.writeRawLittleEndian64(uuid.getLeastSignificantBits());
	}
}
