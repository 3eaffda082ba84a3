package com.cisco.smx.eventing.event.codec;

import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.CompoundEvField;
import com.cisco.smx.eventing.event.fields.EvField;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The sub-fields of a compound field as (varint id + payload)* followed by the end marker 0, each
 * payload written by the sub-field's own catalog codec.
 */
public class CompoundEvFieldCodec extends EvFieldCodec {

	/**
	 * 0 ends the list, so no sub-field may have id 0.
	 */
	private static final int END_OF_FIELDS_MARKER = 0;

	/**
	 * Still under construction when passed in, so it is only used when coding.
	 */
	private final EvFieldCatalog catalog;

	public CompoundEvFieldCodec(EvFieldCatalog catalog) {
		this.catalog = catalog;
	}

	@Override
	public EvField decode(int fieldId, EvFieldDef.EvFieldType type, CodedInputStream cis) throws IOException {
		List<EvField> subFields = new ArrayList<EvField>();
		// Sub-field payloads have no length prefix, so each codec must read exactly what it wrote.
		// A compound sub-field recurses through this codec.
		for (int subId = cis.readRawVarint32(); subId != END_OF_FIELDS_MARKER; subId = cis.readRawVarint32()) {
			EvFieldDef d = catalog.getEvFieldDef(subId);
			subFields.add(d.getCodec().decode(subId, d.getType(), cis));
		}
		return new CompoundEvField(fieldId, subFields);
	}

	@Override
	public void encode(EvField field, CodedOutputStream cos) throws IOException {
		for (EvField sub : ((CompoundEvField) field).getSubFields()) {
			// Sub-fields 5 and 7 are written as [5][payload][7][payload][0].
			cos.writeRawVarint32(sub.getId());
			catalog.getEvFieldDef(sub.getId()).getCodec().encode(sub, cos);
		}
		cos.writeRawVarint32(END_OF_FIELDS_MARKER);
	}
}
