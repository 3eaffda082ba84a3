package com.cisco.smx.eventing.event;

import com.cisco.smx.eventing.event.typecatalog.EventTypeCatalogLoader;
import com.cisco.smx.eventing.event.typecatalog.XMLEventTypeCatalog;

import java.io.FileNotFoundException;
import java.util.Collections;

/**
 * Holds the health event type catalog. It leaves the virtual field maps alone, since setting them
 * would replace the common map of the main catalog.
 */
public class HPMEventPopulator {

	private final String catalogFile;

	private XMLEventTypeCatalog catalog;

	public HPMEventPopulator(String catalogFile) {
		this.catalogFile = catalogFile;
	}

	/**
	 * Loads the catalog on the first call.
	 */
	public synchronized XMLEventTypeCatalog getHPMEventCatalog() throws FileNotFoundException {
		// Synchronized, so concurrent first calls load only once. A failed load leaves catalog
		// null, and the next call tries again.
		if (catalog == null) {
			catalog = EventTypeCatalogLoader.loadCatalogs(Collections.singletonList(catalogFile));
		}
		return catalog;
	}
}
