/*
 * Drives a ReportEngineManager from ReportTestSupport through rotation, rollup and start-up
 * recovery, and reads results back through TopNBucketRotator's query methods. The first test
 * checks that the hour store sums two 5-minute partitions per interface and in total. It also
 * checks that a new manager, whose hour store's status names a partition two hours back, rolls up
 * both missed hours. The other tests load a reservation report config with a top-N size of two and
 * count the child rows each parent key keeps.
 */
package com.cisco.smx.reporting.topn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.engine.store.Partition;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.ReportRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.reporting.ReportEngineManager;
import com.cisco.smx.reporting.ReportEngineParameters;
import com.cisco.smx.reporting.ReportTestSupport;
import com.cisco.smx.reporting.query.PagenateQuery;
import com.cisco.smx.reporting.store.ReportStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class TopNBucketRotatorTest {
	/**
	 * Milliseconds per hour.
	 */
	private static final long HOUR = 3600000L;

	/**
	 * Interface name to the column's value in the report's rows of [start, end) in the store; values
	 * of several rows are joined by commas.
	 */
	private static Map<String, String> stored(ReportEngineManager rem, ReportStore store, String report, long start,
			long end, String column) {
		TopNBucketRotator rotator = new TopNBucketRotator(rem, null, null, null);
		Map<String, String> ret = new HashMap<String, String>();
		// Reads the report's rows for [start, end) from the given store through the report's top-N
		// engine.
		for (QueryRecord r : rotator.getQueryRecords(rem.getTopNReportEngine(report), store, report, start, end, -1).getResult()) {
			HashMap<String, String> row = ((ReportRecord) r).asDisplayableRec();
			String key = row.get("Interface_Name");
			// A key met twice gets comma-joined values; for example, a1 in two server rows gives
			// "1000,1000".
			ret.put(key, ret.containsKey(key) ? ret.get(key) + "," + row.get(column) : row.get(column));
		}
		return ret;
	}

	/**
	 * Partitions from every date of the store whose properties mark the report as completed.
	 */
	private static List<Partition> completed(ReportStore store) {
		Properties done = new Properties();
		done.setProperty(ReportStore.PROP_KEY_REPORT_COMPLETED, ReportStore.PROP_VALUE_REPORT_COMPLETED);
		List<Partition> ret = new ArrayList<Partition>();
		for (String day : store.getDates(true)) {
			ret.addAll(store.getPartitionInADay(day, done));
		}
		return ret;
	}

	@Test
	public void rollupSumsFiveMinutePartitionsAndRecoveryReplaysMissedHours() throws Exception {
		List<ReportStore> stores = ReportTestSupport.stores();
		ReportEngineManager rem = ReportTestSupport.manager(stores, ReportTestSupport.SHIPPED, new ReportEngineParameters());
		// Start of the hour two hours before the current one; at 14:20 it is 12:00, so every
		// partition used is in the past.
		long h = System.currentTimeMillis() / HOUR * HOUR - 2 * HOUR;
		rem.processEvent(ReportTestSupport.event("eth0", 100, h));
		// Closes the first 5-minute partition with eth0 = 100; the next partition, at h+300000,
		// gets eth0 = 50 and eth1 = 7.
		rem.rotateStore(h);
		rem.processEvent(ReportTestSupport.event("eth0", 50, h + 300000));
		rem.processEvent(ReportTestSupport.event("eth1", 7, h + 300000));
		rem.rotateStore(h + 300000);
		// Writes the hour starting at h into the hour store, stores.get(1).
		rem.rollup(0, h);

		Map<String, String> expected = new HashMap<String, String>();
		expected.put("eth0", "150");
		expected.put("eth1", "7");
		// eth0 is 100 + 50 = 150 and eth1 is 7.
		assertEquals(expected, stored(rem, stores.get(1), "ThroughputByInterface", h, h + HOUR, "Device_Throughput:sum"));
		String total = null;
		TopNBucketRotator rotator = new TopNBucketRotator(rem, null, null, null);
		for (QueryRecord r : rotator.getTotalRecords(new HashSet<PagenateQuery.SortByField>(
				rem.getTopNReportEngine("ThroughputByInterface").getDrivingFields()), stores.get(1), h, h + HOUR)) {
			HashMap<String, String> row = ((ReportRecord) r).asDisplayableRec();
			if ("ThroughputByInterface".equals(row.get("Report_Name")))
				total = row.get("Device_Throughput:sum");
		}
		// The report's total row sums every interface: 100 + 50 + 7 = 157.
		assertEquals("157", total);

		// a status two hours old: the new manager's recovery rolls up the two hours since
		List<ReportStore> stores2 = ReportTestSupport.stores();
		// The folder must exist before the status file can be written into it.
		new File(stores2.get(1).getLocation()).mkdirs();
		Properties status = new Properties();
		status.setProperty("last_partition", String.valueOf(h));
		try (FileOutputStream out = new FileOutputStream(new File(stores2.get(1).getLocation(), "rotation.properties"))) {
			status.store(out, null);
		}
		// The manager is not kept; building it starts the recovery, which finishes later, hence
		// the polling.
		ReportTestSupport.manager(stores2, ReportTestSupport.SHIPPED, new ReportEngineParameters());
		File statusFile = new File(stores2.get(1).getLocation(), "rotation.properties");
		long deadline = System.currentTimeMillis() + 10000;
		// Re-reads the status every 200 ms for up to 10 s until last_partition reaches h + 2
		// hours.
		do {
			Thread.sleep(200);
			status.clear();
			try (FileInputStream in = new FileInputStream(statusFile)) {
				status.load(in);
			}
		} while (!String.valueOf(h + 2 * HOUR).equals(status.getProperty("last_partition"))
				&& System.currentTimeMillis() < deadline);
		assertEquals(String.valueOf(h + 2 * HOUR), status.getProperty("last_partition"));
		List<Long> times = new ArrayList<Long>();
		for (Partition p : completed(stores2.get(1))) {
			times.add(p.getPartitionTimeStamp());
		}
		// Exactly one completed partition per missed hour, h and h+HOUR, even though this
		// manager's 5-minute store holds no data.
		assertEquals(Arrays.asList(h, h + HOUR), times);
	}

	/** A manager of the test reports that reserves 2 child rows for the first parent key, 1 for the next. */
	private static ReportEngineManager reservingManager(List<ReportStore> stores) throws Exception {
		ReportEngineParameters rep = new ReportEngineParameters();
		// Parents keep their top two rows; children may keep up to ten.
		rep.setTopNReportSize(2);
		rep.setChildReportSize(10);
		ReportEngineManager rem = ReportTestSupport.manager(stores, "reports/reservation_report_configs.xml", rep);
		List<Reservation> tiers = new ArrayList<Reservation>();
		// Each pair is {end, entries} of one reservation tier.
		for (int[] t : new int[][] { { 1, 2 }, { 10, 1 } }) {
			Reservation r = new Reservation();
			r.setEnd(t[0]);
			r.setEntries(t[1]);
			tiers.add(r);
		}
		rem.setReservations(tiers);
		return rem;
	}

	/** Events of interfaces a1, a2 and a3, with falling throughput, each on servers s1 to s3. */
	private static void interfaceEvents(ReportEngineManager rem, long now) {
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		String[] interfaces = { "a1", "a2", "a3" };
		// Per interface over three servers the totals are 3000, 1500 and 30, so a1 ranks above a2
		// and a2 above a3.
		long[] throughputs = { 1000, 500, 10 };
		for (int i = 0; i < interfaces.length; i++) {
			for (String server : new String[] { "s1", "s2", "s3" }) {
				Event e = ReportTestSupport.event(interfaces[i], throughputs[i], now);
				e.addField(catalog.getEvFieldDefByName("Event_Server_Name").getInstance(server));
				rem.processEvent(e);
			}
		}
	}

	/**
	 * The parent's list runs up to its best row: a1 comes last and takes the first tier (2
	 * entries), a2 the second (1 entry); a3 is not in the parent's top two.
	 */
	private static void assertReservedChildRows(ReportEngineManager rem, ReportStore store, long t) {
		Map<String, String> rows = stored(rem, store, "ByInterfaceAndServer", t, t + 300000, "Device_Throughput:sum");
		// Each interface had three server rows; splitting on commas counts the rows that were
		// kept.
		assertEquals(2, rows.get("a1").split(",").length);
		assertEquals(1, rows.get("a2").split(",").length);
		assertTrue(!rows.containsKey("a3"));
	}

	@Test
	public void childRowsPerParentKeyStayWithinReservedEntries() throws Exception {
		List<ReportStore> stores = ReportTestSupport.stores();
		ReportEngineManager rem = reservingManager(stores);

		long now = System.currentTimeMillis();
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		// the servers' top two come from events without an interface, so child rows are kept
		// through their interface only
		for (String server : new String[] { "big1", "big2" }) {
			Event e = new Event();
			e.setRecvTime(now);
			e.addField(catalog.getEvFieldDefByName("Event_Server_Name").getInstance(server));
			e.addField(catalog.getEvFieldDefByName("Device_Throughput").getInstance(100000L));
			rem.processEvent(e);
		}
		interfaceEvents(rem, now);
		// The 5-minute boundary two partitions back; at 10:07 it is 09:55.
		long t = now / 300000 * 300000 - 600000;
		rem.rotateStore(t);
		assertReservedChildRows(rem, stores.get(0), t);
	}

	@Test
	public void childKeyWithoutSingleKeyParentIsSkipped() throws Exception {
		List<ReportStore> stores = ReportTestSupport.stores();
		ReportEngineManager rem = reservingManager(stores);
		// no parent report is keyed on Event_Server_Name now
		rem.removeReportEngine("ByServer");
		long now = System.currentTimeMillis();
		interfaceEvents(rem, now);
		long t = now / 300000 * 300000 - 600000;
		rem.rotateStore(t);
		// The same child-row counts must come out without the ByServer parent.
		assertReservedChildRows(rem, stores.get(0), t);
	}
}
