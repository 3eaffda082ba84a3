/*
 * Encodes and decodes string event fields as a varint byte length followed by the raw bytes, using
 * the platform default charset in both directions. Decoding rejects a negative length, and for a
 * length above MAX_PARSED_STRING_LENGTH it skips the bytes and returns a placeholder value.
 * Encoding never truncates; it only warns about oversized values.
 */
package com.cisco.smx.eventing.event.codec;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.StringEvField;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 *  Codec for SmartEvents String type fields
 */
public class StringEvFieldCodec extends EvFieldCodec {

    static final String clazz = StringEvFieldCodec.class.getName();

    public static final int MAX_PARSED_STRING_LENGTH = 4096;

    public static final String DISCARDED_STRING_VALUE = "discarded (too large)";

    /**
     * Decode an encoded string.
     *
     * @param fieldId
     * @param type
     * @param cis
     * @return
     * @throws IOException
     */
    public EvField decode(int fieldId, EvFieldDef.EvFieldType type, CodedInputStream cis) throws IOException {
        int stringLength = cis.readRawVarint32();

        // A corrupt length varint can read back as a negative int, which cannot be passed to
        // readRawBytes.
        if (stringLength < 0) {
            throw new EventDecodingException("Encoded event includes a string field (id=" + fieldId + ") of length " + stringLength + ".");
        } else {
            if (stringLength <= MAX_PARSED_STRING_LENGTH) {
                String s = new String(cis.readRawBytes(stringLength));

                return new StringEvField(fieldId, s);
            } else {
                LogUtil.warn(clazz, "String field (id=" + fieldId + ") value of size " + stringLength + " bytes replaced with \"" + DISCARDED_STRING_VALUE + "\"");
                // Skipping all the bytes, for example 5000 when the limit is 4096, leaves the
                // stream positioned on the next field id that EvCodec's decode loop reads.
                cis.skipRawBytes(stringLength);

                return new StringEvField(fieldId, DISCARDED_STRING_VALUE);
            }
        }
    }

    /**
     * A field that is not a StringEvField fails here with a ClassCastException.
     */
    public void encode(EvField field, CodedOutputStream cos) throws IOException {
    //TODO - get rid of ugly typecasting
        encode((StringEvField)field, cos);
    }

    public void encode(StringEvField field, CodedOutputStream cos) throws IOException {
        // The limit is checked against the encoded byte count, so multi-byte characters reach 4096
        // with fewer characters.
        byte[] stringBytes = field.getStringValue().getBytes();

        if (stringBytes.length > MAX_PARSED_STRING_LENGTH)
            LogUtil.warn(clazz, "String field (id=" + field.getId() + ") size exceeds " + MAX_PARSED_STRING_LENGTH + " bytes. Value may be discarded by the event server.");

        cos.writeRawVarint32(stringBytes.length);
        cos.writeRawBytes(stringBytes);
    }

}
