package com.cisco.smx.eventing.codec;

import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.codec.Codec;
import com.cisco.smx.eventing.event.codec.EvCodec;
import com.cisco.smx.eventing.event.codec.ReportRecordCodec;

/**
 * Gives the codec of each kind of encoded record; the first byte of an encoded record is its
 * kind's type code.
 */
public class CodecManager {

	public enum ObjectType {
		EV_OBJECT(1), REPORT_RECORD(2);

		private final byte typeCode;

		/**
		 * Made on first use, because the event codec reads the field catalog.
		 */
		private volatile Codec codec;

		ObjectType(int typeCode) {
			this.typeCode = (byte) typeCode;
		}

		public byte getTypeCode() {
			return typeCode;
		}

		public Codec getCodec() {
			// Double-checked locking: the volatile field keeps other threads from seeing a
			// half-built codec; one codec per kind is shared by all callers.
			if (codec == null) {
				synchronized (this) {
					if (codec == null) {
						codec = (this == EV_OBJECT) ? new EvCodec() : new ReportRecordCodec();
					}
				}
			}
			return codec;
		}

		/**
		 * Returns null for an unknown type code.
		 */
		public static ObjectType getObjectType(byte typeCode) {
			for (ObjectType type : values()) {
				if (type.typeCode == typeCode) {
					return type;
				}
			}
			return null;
		}

		/**
		 * The class that EvCodec instantiates for this kind; null for report records.
		 */
		public Class<? extends Event> getBaseClass() {
			return (this == EV_OBJECT) ? Event.class : null;
		}
	}
}
