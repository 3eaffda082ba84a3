package com.cisco.smx.eventing.event.codec;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Encodes and decodes the payload of one field; the field id is written by the caller.
 */
public abstract class EvFieldCodec {

	/**
	 * The type lets one codec build different field classes, as NumericEvCodec does.
	 */
	public abstract EvField decode(int fieldId, EvFieldDef.EvFieldType type, CodedInputStream cis) throws IOException;

	/**
	 * Nothing marks where a payload ends, so this must write exactly what decode reads.
	 */
	public abstract void encode(EvField field, CodedOutputStream cos) throws IOException;
}
