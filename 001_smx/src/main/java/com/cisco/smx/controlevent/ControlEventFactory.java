/*
 * Builds control events from a type enum plus a map of field ids to values, then pushes them out
 * of output port 0 of one shared component. sendEvent calls buildEvent, which stamps the receive
 * time, derives the event type id from the CONTROL category and the enum's id, and turns each map
 * entry into a typed field through the field catalog. takeEvent then restamps the time and pushes
 * the event to the port. The catalog file name must be set with setCatalogFileName before
 * initialize loads the type catalog from it.
 */
package com.cisco.smx.controlevent;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvComponent;
import com.cisco.smx.eventing.event.EvType;
import com.cisco.smx.eventing.event.EvTypeIdUtils;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.typecatalog.EventTypeCatalogLoader;
import com.cisco.smx.eventing.event.typecatalog.XMLEventTypeCatalog;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ControlEventFactory extends EvComponent<Event> {

    /**
     * Eagerly created single instance; the constructor is private, so getInstance is the only way
     * to reach it.
     */
    private static ControlEventFactory mInstance = new ControlEventFactory();
    private String mCatalogFileName;
    private XMLEventTypeCatalog mCatalog;
    private static final int OUTPUT_PORT_INDEX = 0;
    private static final String mClazz = ControlEventFactory.class.getName();
    
    private ControlEventFactory() {
        super("Control Event Factory");
    }

    public static ControlEventFactory getInstance() {
        return mInstance;
    }

    public void initialize() 
                        throws FileNotFoundException {
        // The loader takes a list, so the single configured file name is wrapped in a one-element
        // list.
        List<String> catalogFileNameList = new LinkedList<String>();
        catalogFileNameList.add(mCatalogFileName);
        // throws FileNotFoundException if file not there
        mCatalog = EventTypeCatalogLoader.loadCatalogs(catalogFileNameList);
    }
    
    // returns true if control event is queued successfully
    public boolean sendEvent(ControlEventTypeEnum controlEventType,
                             Map<Integer, Object> fields) 
                                             throws InterruptedException {
        // build the control event
        Event event = buildEvent(controlEventType, fields);
        // buildEvent is protected and can be overridden, so a subclass result of null is turned
        // into an exception here rather than pushed.
        if (event == null) {
            throw new NullPointerException("Control event was not built");
        }
        LogUtil.info(mClazz, "Sending control event of type ", controlEventType, 
                              null);
        // The boolean comes straight from the port's push, so false means the event was not
        // queued.
        return takeEvent(event, OUTPUT_PORT_INDEX);
    }

    protected Event buildEvent(ControlEventTypeEnum controlEventType,
                               Map<Integer, Object> fields) {
        Event event = new Event();
        event.setRecvTime(System.currentTimeMillis());
        // The type id combines the CONTROL category with the enum's numeric id, so each enum
        // constant maps to its own id within that category.
        event.setEventTypeId(EvTypeIdUtils.getEvTypeId(EvType.CONTROL,
                                                       controlEventType.getId()));
        // fill in the fields
        EvFieldCatalog catalog = EvFieldCatalog.getInstance();
        // A null or empty map yields an event that carries only its time and type id.
        if (fields != null && fields.size() > 0) {
            for (Map.Entry<Integer, Object> entry: fields.entrySet()) { 
                // Each key is looked up in the field catalog, and the definition's type builds a
                // field instance from the same key and the raw value.
                EvFieldDef fieldDef = catalog.getEvFieldDef(entry.getKey());
                EvField field = fieldDef.getType(). 
                                 getInstance(entry.getKey(), entry.getValue());
                event.addField(field);
            }
        }
        return event;
    }
    @Override
    // this may be better placed in Evcomponent class
    public boolean takeEvent(Event event, int portIndex) 
                                        throws InterruptedException {
        // populate the received time
        event.setRecvTime(System.currentTimeMillis());
        // This overwrites the time set in buildEvent, so the stamp reflects when the event was
        // pushed rather than when it was built.
        return getPort(portIndex).push(event);
    }
    
    public void setCatalogFileName(String catalogFile) {
        mCatalogFileName = catalogFile;
    }
    
    public String getCatalogFileName() {
        return mCatalogFileName;
    }

    public XMLEventTypeCatalog getCatalog() {
        return mCatalog;
    }
}
