/*
 * Checks lookups in the HPM inventory loaded once by MonitorTestSupport.start(), and how
 * HPMCommandCache divides the commands for one key into a regular list and a lazy list.
 */
package com.cisco.smx.reporting.monitor.server.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cisco.smx.reporting.monitor.MonitorTestSupport;
import com.cisco.smx.reporting.monitor.server.datacollection.HPMCommandCache;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class HpmInventoryManagerTest {

	@BeforeClass
	public static void load() throws Exception {
		MonitorTestSupport.start();
	}

	@Test
	public void commandCacheSplitsRegularAndLazyCommands() {
		HPMCommandCache cache = HPMCommandCache.getInstance();
		// For the same arguments, 2000 and 5020 are in the regular list and 5004 and 5005 in the
		// lazy one; no id is in both.
		assertEquals(Arrays.asList(2000, 5020), cache.getCommandListFor(6, "7.2(0)", 0));
		assertEquals(Arrays.asList(5004, 5005), cache.getLazyCommandListFor(6, "7.2(0)", 0));
	}

	@Test
	public void lookups() {
		HpmInventoryManager inventory = HpmInventoryManager.getInstance();
		assertEquals(5020, inventory.getCommandID("show failover state", "7.2(0)"));
		// Unknown command text gives -1, and looking up -1 finds no command.
		assertEquals(-1, inventory.getCommandID("show nothing", "7.2(0)"));
		assertNull(inventory.getCommand(-1));
		// The result is null, not an empty list, for these arguments.
		assertNull(inventory.getAllValueObjectKeys(6, true));
	}
}
