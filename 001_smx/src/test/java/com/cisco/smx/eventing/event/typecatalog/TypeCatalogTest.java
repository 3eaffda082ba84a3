/*
 * Loads the system and health event type catalogs from their resource files. It checks that each
 * system event type enum value has an entry, and that the health catalog holds types 2 and 3.
 */
package com.cisco.smx.eventing.event.typecatalog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.event.HPMEventPopulator;
import com.cisco.smx.eventing.event.VirtualFieldPopulator;
import com.cisco.smx.systemevent.SystemEventHandler;
import com.cisco.smx.systemevent.SystemEventTypeEnum;

import java.util.Collections;

import org.junit.Test;

/**
 * The shipped system and health event type catalogs.
 */
public class TypeCatalogTest {

	@Test
	public void systemCatalogHasEverySystemEventType() throws Exception {
		SystemEventHandler handler = SystemEventHandler.getInstance();
		// The handler is a shared instance. The catalog file is set on it before initialize, which
		// loads the file.
		handler.setCatalogFiles(Collections.singletonList("catalog/SystemEventTypeCatalog.xml"));
		handler.initialize();
		for (SystemEventTypeEnum type : SystemEventTypeEnum.values()) {
			assertNotNull(type.name(), handler.getCatalog().getEventTypeFromID(type.getId()));
		}
	}

	@Test
	public void hpmCatalogKeepsCommonVirtualFields() throws Exception {
		// The virtual field populator is initialized with the event type catalog first. After
		// loading the health catalog, the test expects field 10025 to count as a common virtual
		// field.
		VirtualFieldPopulator populator = new VirtualFieldPopulator();
		populator.setCatalogFiles(Collections.singletonList("catalog/EventTypeCatalog.xml"));
		populator.initialize();

		XMLEventTypeCatalog hpm = new HPMEventPopulator("catalog/HPMEventTypeCatalog.xml").getHPMEventCatalog();
		assertNotNull(hpm.getEventTypeFromID(2));
		assertNotNull(hpm.getEventTypeFromID(3));
		assertTrue(XMLEventTypeCatalog.isCommonVirtualField(10025));
	}
}
