/*
 * Round-trips events through their byte encoding and the codec chosen by the first byte. It checks
 * that virtual fields are not written, that an overlong string decodes as a fixed discarded
 * marker, and that an unknown field id makes decoding fail.
 */
package com.cisco.smx.eventing.event.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.IntEvField;
import com.cisco.smx.eventing.event.fields.IpAddressEvField;
import com.cisco.smx.eventing.event.fields.StringEvField;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

public class EvCodecTest {

	private static Event decode(byte[] data) throws IOException {
		// The first byte of the encoding is the object type code, which selects the codec; the
		// hand-built array in unknownFieldIdThrows relies on the same layout.
		return (Event) CodecManager.ObjectType.getObjectType(data[0]).getCodec().decode(data);
	}

	@Test
	public void eventRoundTripsWithoutVirtualFields() throws IOException {
		Event ev = new Event();
		ev.setId(123456789L);
		ev.setSeverity((byte) 2);
		ev.setEventTypeId(1L);
		ev.setRecvTime(1700000000000L);
		ev.setEventSrcId(42L);
		ev.addField(new IpAddressEvField(12, InetAddress.getByName("10.0.0.5")));
		ev.addField(new IpAddressEvField(13, InetAddress.getByName("2001:db8::1")));
		ev.addField(new IntEvField(20, 6));
		ev.addField(new StringEvField(23004, "outside"));
		EvField virtual = new StringEvField(10025, "Generic Event");
		virtual.setVirtual(true);
		ev.addVirtualField(virtual);

		Event decoded = decode(ev.toBytes());

		java.util.List<EvField> expected = ev.getAllFields();
		// The virtual field is removed from the expected list because the decoded event must hold
		// every other field, in the same order, and nothing more.
		expected.remove(virtual);
		assertEquals(expected, decoded.getAllFields());
		assertFalse(decoded.hasField(10025));
	}

	@Test
	public void oversizedStringIsDiscarded() throws IOException {
		// 5000 characters go beyond what the string codec keeps, so the decoder returns
		// DISCARDED_STRING_VALUE instead of the text.
		char[] big = new char[5000];
		Arrays.fill(big, 'x');
		Event ev = new Event();
		ev.addField(new StringEvField(23004, new String(big)));

		Event decoded = decode(ev.toBytes());

		assertEquals(StringEvFieldCodec.DISCARDED_STRING_VALUE, ((StringEvField) decoded.getField(23004)).getStringValue());
	}

	@Test
	public void unknownFieldIdThrows() {
		// The bytes after the type code must name a field id the catalog does not hold, so
		// decoding throws a RuntimeException.
		byte[] data = {CodecManager.ObjectType.EV_OBJECT.getTypeCode(), (byte) 0xe7, 0x07, 1, 0};
		assertThrows(RuntimeException.class, () -> decode(data));
	}
}
