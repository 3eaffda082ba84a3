/*
 * Drives ReportEngineManager directly with events built by ReportTestSupport and reads the rows
 * back through getTopN. The tests cover per-interface sums and peaks, licence filtering by event
 * source, a match-field filter and catalog loading, including a bad interval list and an empty
 * catalog.
 */
package com.cisco.smx.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.smx.eventing.event.Event;

import global_enums.GlobalEnums;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ReportEngineManagerTest {

	/**
	 * Keys each row by Interface_Name and keeps only the named column, so a second row for the
	 * same interface overwrites the first.
	 */
	private static Map<String, String> column(List<HashMap<String, String>> rows, String value) {
		Map<String, String> ret = new HashMap<String, String>();
		for (HashMap<String, String> row : rows) {
			ret.put(row.get("Interface_Name"), row.get(value));
		}
		return ret;
	}

	@Test
	public void shippedCatalogSumsAndKeepsPeakPerInterface() throws Exception {
		ReportEngineManager rem = ReportTestSupport.manager(ReportTestSupport.stores(), ReportTestSupport.SHIPPED,
				new ReportEngineParameters());
		long now = System.currentTimeMillis();
		// eth0 receives 100 and 300, giving a sum of 400 and a max of 300; eth1's single 50 is
		// both its sum and its max.
		rem.processEvent(ReportTestSupport.event("eth0", 100, now));
		rem.processEvent(ReportTestSupport.event("eth0", 300, now));
		rem.processEvent(ReportTestSupport.event("eth1", 50, now));

		Map<String, String> sums = column(rem.getTopN("ThroughputByInterface").get("ThroughputByInterface"), "Device_Throughput:sum");
		assertEquals("400", sums.get("eth0"));
		assertEquals("50", sums.get("eth1"));
		Map<String, String> peaks = column(rem.getTopN("PeakThroughputByInterface").get("PeakThroughputByInterface"), "Device_Throughput:max");
		assertEquals("300", peaks.get("eth0"));
		assertEquals("50", peaks.get("eth1"));
		// With a null name the result holds every report, and the test expects two in the shipped
		// catalog.
		assertEquals(2, rem.getTopN(null).size());
	}

	/**
	 * Test catalog on the classpath that defines the LicensedThroughput, DataThroughput and
	 * UnknownFieldThroughput reports used below.
	 */
	private static final String TEST_CATALOG = "reports/test_report_configs.xml";

	@Test
	public void licensedReportCountsOnlyGrantedDevices() throws Exception {
		ReportEngineManager rem = ReportTestSupport.manager(ReportTestSupport.stores(), TEST_CATALOG,
				new ReportEngineParameters());
		Map<Long, Map<GlobalEnums.LicenseType, Boolean>> licences = new HashMap<Long, Map<GlobalEnums.LicenseType, Boolean>>();
		// Device 7 is granted THREAT and device 8 is refused, and the licences are applied before
		// any event arrives.
		licences.put(7L, Collections.singletonMap(GlobalEnums.LicenseType.THREAT, true));
		licences.put(8L, Collections.singletonMap(GlobalEnums.LicenseType.THREAT, false));
		rem.enforceReportLicenses(licences);
		for (long device : new long[] { 7, 8 }) {
			Event e = ReportTestSupport.event("eth" + device, 10, System.currentTimeMillis());
			// The licence map is keyed by the event source id, so eth8 from device 8 is expected
			// to be dropped, leaving only eth7=10.
			e.setEventSrcId(device);
			rem.processEvent(e);
		}
		Map<String, String> sums = column(rem.getTopN("LicensedThroughput").get("LicensedThroughput"), "Device_Throughput:sum");
		assertEquals(Collections.singletonMap("eth7", "10"), sums);
	}

	@Test
	public void matchFieldLeavesOutNotEqualInterface() throws Exception {
		ReportEngineManager rem = ReportTestSupport.manager(ReportTestSupport.stores(), TEST_CATALOG,
				new ReportEngineParameters());
		// The catalog's match field is expected to leave out "diagnostic", so only outside=20
		// remains.
		rem.processEvent(ReportTestSupport.event("diagnostic", 10, System.currentTimeMillis()));
		rem.processEvent(ReportTestSupport.event("outside", 20, System.currentTimeMillis()));
		Map<String, String> sums = column(rem.getTopN("DataThroughput").get("DataThroughput"), "Device_Throughput:sum");
		assertEquals(Collections.singletonMap("outside", "20"), sums);
	}

	@Test
	public void catalogHandling() throws Exception {
		try {
			// The intervals are 300000 and 1000000, and 1000000 / 300000 is not whole (3.33), so
			// building the manager must throw "Invalid input.".
			ReportTestSupport.manager(ReportTestSupport.stores().subList(0, 2), ReportTestSupport.SHIPPED,
					new ReportEngineParameters(), Arrays.asList(300000L, 1000000L), Arrays.asList(0L, 0L));
			fail("rotation started on intervals that are not multiples");
		} catch (RuntimeException e) {
			assertEquals("Invalid input.", e.getMessage());
		}
		// an unknown field name is skipped with a warning
		ReportEngineManager rem = ReportTestSupport.manager(ReportTestSupport.stores(), TEST_CATALOG,
				new ReportEngineParameters());
		// A non-null engine shows that the report still loads after its unknown field is skipped.
		assertNotNull(rem.getReportEngine("UnknownFieldThroughput"));
		// a catalog without reports
		File empty = File.createTempFile("empty", ".xml");
		// A root element with no reports inside; the manager is still expected to be initialised,
		// with no engines.
		Files.write(empty.toPath(), "<ReportConfigCatalog/>".getBytes());
		rem = ReportTestSupport.manager(ReportTestSupport.stores(), empty.getPath(), new ReportEngineParameters());
		assertTrue(rem.getReportEngines().isEmpty());
		assertTrue(rem.isReportInitialized());
	}
}
