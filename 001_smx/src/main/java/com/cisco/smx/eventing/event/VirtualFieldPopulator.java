/*
 * Event component that loads the event type catalog and fills in derived fields of events.
 * setCatalogFiles must come before initialize, and every other method reads the catalog that
 * initialize builds. For each event, the common virtual fields are handled first, then those of
 * the event's own type, found by the event's type id. An event whose type id the catalog does not
 * know gets only the common ones. ReportRecordType reads the same catalog through getCatalog.
 */
package com.cisco.smx.eventing.event;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvComponent;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.typecatalog.EventType;
import com.cisco.smx.eventing.event.typecatalog.EventTypeCatalogLoader;
import com.cisco.smx.eventing.event.typecatalog.XMLEventTypeCatalog;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Holds the event type catalog and derives the virtual fields of events from it: the common
 * ones first, then those of the event's type.
 */
public class VirtualFieldPopulator extends EvComponent<Event> {

	private static final String CLASSNAME = VirtualFieldPopulator.class.getName();

	private List<String> catalogFiles;

	private XMLEventTypeCatalog catalog;

	public VirtualFieldPopulator() {
		super(EvSystemComponent.VIRTUAL_FIELD_POPULATOR.toString());
	}

	public void setCatalogFiles(List<String> catalogFiles) {
		this.catalogFiles = catalogFiles;
	}

	public XMLEventTypeCatalog getCatalog() {
		return catalog;
	}

	/**
	 * Loads the catalog files and sets the virtual field maps, including the common map that
	 * XMLEventTypeCatalog keeps for all catalogs.
	 */
	public void initialize() throws FileNotFoundException {
		catalog = EventTypeCatalogLoader.loadCatalogs(catalogFiles);
		catalog.setVirtualFields(EvFieldCatalog.getInstance());
		// getEventTypes gives only an Iterable, so the types are counted by walking it; the count
		// is used only in the log line.
		int types = 0;
		for (EventType type : catalog.getEventTypes()) {
			types++;
		}
		LogUtil.info(CLASSNAME, "Loaded ", types, " event types and ", catalog.getVirtualFieldTypes().size(),
				" virtual fields from ", catalogFiles, null);
	}

	private EventType getEventType(Event ev) {
		return catalog.getEventTypeFromID(ev.getEventTypeId());
	}

	public boolean isVirtualField(Event ev, int id) {
		// Common ids are checked before the event's type, so a common field wins over a
		// type-specific one with the same id.
		if (XMLEventTypeCatalog.isCommonVirtualField(id)) {
			return true;
		}
		EventType type = getEventType(ev);
		// An unknown event type makes every non-common id non-virtual.
		return type != null && type.isVirtualField(id);
	}

	public EvField populateVirtualField(Event ev, int id) {
		if (XMLEventTypeCatalog.isCommonVirtualField(id)) {
			return XMLEventTypeCatalog.populateCommonVirtualField(ev, id, EvFieldCatalog.getInstance());
		}
		EventType type = getEventType(ev);
		// Null when the id is neither common nor known to the event's type, or the type itself is
		// unknown.
		return type == null ? null : type.populateVirtualField(ev, id);
	}

	public void processEvent(Event ev) {
		// Common fields are filled for every event, even one whose type is unknown.
		XMLEventTypeCatalog.populateCommonVirtualFields(ev);
		EventType type = getEventType(ev);
		if (type != null) {
			type.populateVirtualFields(ev);
		}
	}
}
