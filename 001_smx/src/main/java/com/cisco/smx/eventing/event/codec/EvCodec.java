package com.cisco.smx.eventing.event.codec;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.List;

/**
 * The <code>EvCodec</code> implements the event encoding scheme 
 */
public class EvCodec extends Codec {

    /**
     * Field id 0 ends the field list, so 0 can never be a real field id.
     */
    public static final int END_OF_FIELDS_MARKER = 0;

    /**
     * This is only a logging threshold; larger events are still decoded.
     */
    public static final int EVENT_SIZE_WARNING_THRESHOLD = 4000;


    static final String _clazz = EvCodec.class.getName();
    
    private EvFieldCatalog _catalog;

    public EvCodec() {
        super();
        this._catalog = EvFieldCatalog.getInstance();
    }
  
    /**
     * Extract the event ID from a byte encoded event
     * @param data
     * @return event ID
     * @throws IOException
     */
    protected long getEvId(byte[] data) throws IOException {
        CodedInputStream cis = CodedInputStream.newInstance(data);

        /*
         * skip class header, parse the next event field to obtain the event id
         */
        cis.readRawByte(); //class header
        // The scan reads only field ids and never skips their values, so it is correct only if
        // field 1 comes first or all earlier fields have no payload bytes.
        for (int fieldId = cis.readRawVarint32(); fieldId != 0; fieldId = cis.readRawVarint32()) {
            // field id 1 is the event id
            if(fieldId == 1) {
                return cis.readRawVarint64();
            }
        }
        
        // Hitting the end marker without field 1 is an error, not a default id.
        throw new EventDecodingException("Could not get the Ev_Id field from an encoded Event");

    }

    /**
     * Decode the given data into the given event by adding parsed fields.
     *
     * @param data
     * @param e
     *
     * @throws IOException
     */
    private void decode(byte[] data, Event e) throws IOException {
        int fieldId;
        CodedInputStream cis = CodedInputStream.newInstance(data);
        
        cis.readRawByte(); //class header

        fieldId = cis.readRawVarint32();
        try {
            for (; fieldId != END_OF_FIELDS_MARKER; fieldId = cis.readRawVarint32()) {


                // Each field's definition supplies the codec that reads its payload. An id unknown
                // to the catalog fails here, and the stream cannot be resynchronised after that.
                EvFieldDef d = _catalog.getEvFieldDef(fieldId);
                EvField field = d.getCodec().decode(fieldId, d.getType(), cis);

                // Fields the codec marks discarded are consumed from the stream but not added to
                // the event.
                if (!field.isDiscarded())
                    e.addField(field);
            }
        } catch (IOException ioe) {
            LogUtil.error(_clazz, "During Event decoding (field ID=" + fieldId + ")", ioe);
            throw ioe;
        }
        
        if (data.length > EVENT_SIZE_WARNING_THRESHOLD) {
            LogUtil.warn(_clazz, "Decoded an event of type 0x", Long.toHexString(e.getEventTypeId()), " whose encoded byte size was ", data.length, null);
            
            if (LogUtil.isLoggable(_clazz, LogUtil.DEBUG))
                LogUtil.debug(_clazz, "Decoded event - ", e.toString(), null);
        }
    }

    /**
     * Creates the new instance of the base class
     * @param baseClass
     * @return new Event
     */
    public Event getEvObject(final Class<? extends Event> baseClass) {
        try {
            // The event class needs an accessible no-argument constructor; without one, reflection
            // fails and it is rethrown as an unchecked exception.
            Event ret = baseClass.newInstance();
            return ret;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decode event from byte stream
     * @param data
     * @return event
     */
    public Event decode(byte[] data) throws IOException {
        // the first byte identifies the event's object type
        Class<? extends Event> baseClass = CodecManager.ObjectType.getObjectType(data[0]).getBaseClass();

        Event ev = getEvObject(baseClass);
        decode(data, ev);

        return ev;
    }

    /**
     * Encode an event, and write it to the provided CodedOutputStream. This may include all the fields of any of its base classes.
     *
     * @param cos
     * @param qr
     * @return
     * @throws IOException
     */
    protected boolean encode(CodedOutputStream cos, QueryRecord qr) throws IOException {
        Event e = (Event)qr;
        // The leading byte must be the object type code, because decode picks the event class from
        // data[0].
        cos.writeRawByte(e.getEvObjectTypeCode());

        List<EvField> fields = e.getAllFields();
        for (EvField field : fields) {
            // Virtual fields are never written, so they are absent after a round trip.
            if (!field.isVirtual()) {
                cos.writeRawVarint32(field.getId());
                _catalog.getEvFieldDef(field.getId()).getCodec().encode(field, cos);
            }
        }

            // The end marker must be written after every field; decoding reads ids until it sees
            // 0.
            cos.writeRawVarint32(END_OF_FIELDS_MARKER);

            return true;
    }

}
