/*
 * Stores events only as their encoded byte arrays, which Java serialization can write, and decodes
 * them back into events on request. Each array's first byte chooses the codec used to decode it.
 */
package com.cisco.smx.eventing.event.utils;

import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.event.Event;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of events kept in their encoded form, so that it can be serialized.
 */
public class SerializedEvList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only byte arrays are held, so serializing this object never touches Event itself.
	 */
	private final ArrayList<byte[]> encodedEvs = new ArrayList<byte[]>();

	public SerializedEvList(List<Event> evs) throws IOException {
		for (Event ev : evs) {
			// Encoding happens at construction, so changes made to the events afterwards are not
			// seen.
			encodedEvs.add(ev.toBytes());
		}
	}

	public List<Event> getDecodedEvList() throws IOException {
		List<Event> ret = new ArrayList<Event>(encodedEvs.size());
		for (byte[] data : encodedEvs) {
			// The first byte selects the object type whose codec decodes the whole array; the
			// result keeps the list order.
			ret.add((Event) CodecManager.ObjectType.getObjectType(data[0]).getCodec().decode(data));
		}
		return ret;
	}
}
