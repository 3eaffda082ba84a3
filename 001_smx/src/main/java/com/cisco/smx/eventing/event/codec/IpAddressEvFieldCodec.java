/*
 * Codes address fields: encode writes the field's type byte and then its raw bytes, and decode
 * reads the type byte first to learn how many bytes follow.
 */
package com.cisco.smx.eventing.event.codec;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.IpAddressEvField;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * An address as its type byte (1 = IPv4, 2 = IPv6) followed by its 4 or 16 bytes.
 */
public class IpAddressEvFieldCodec extends EvFieldCodec {

	@Override
	public EvField decode(int fieldId, EvFieldDef.EvFieldType type, CodedInputStream cis) throws IOException {
		byte ipType = cis.readRawByte();
		switch (ipType) {
		case IpAddressEvField.IPV4:
			return new IpAddressEvField(fieldId, cis.readRawBytes(IpAddressEvField.IPV4_LENGTH));
		case IpAddressEvField.IPV6:
			return new IpAddressEvField(fieldId, cis.readRawBytes(IpAddressEvField.IPV6_LENGTH));
		default:
			// Any other type byte, for example 3, gives no length to read, so decoding stops here
			// instead of guessing.
			throw new EventDecodingException("Encoded event includes an address field (id=" + fieldId + ") of unknown type " + ipType + ".");
		}
	}

	@Override
	public void encode(EvField field, CodedOutputStream cos) throws IOException {
		IpAddressEvField ip = (IpAddressEvField) field;
		cos.writeRawByte(ip.getType());
		// getBytes must be as long as the type byte says, 4 or 16, or decode will read a different
		// number of bytes and lose its place.
		cos.writeRawBytes(ip.getBytes());
	}
}
