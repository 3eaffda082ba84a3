/*
 * Test helpers that build four temporary report stores, a ReportEngineManager over them inside a
 * fresh event system, and minimal throughput events. Callers take stores() first, pass that list
 * to manager(), then feed event() results to the manager. The store list order (5-minute, hour,
 * day, week) lines up index by index with INTERVALS and DELAYS.
 */
package com.cisco.smx.reporting;

import com.cisco.smx.common.util.SystemCommand;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.reporting.store.ReportStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds report managers on temporary stores, wired as engine.xml wires them.
 */
public class ReportTestSupport {
	public static final String SHIPPED = "reports/report_configs.xml";
	/**
	 * Partition lengths in milliseconds: 5 minutes, 1 hour, 1 day and 1 week, in the same order as
	 * the stores from stores().
	 */
	public static final List<Long> INTERVALS = Arrays.asList(300000L, 3600000L, 86400000L, 604800000L);
	/**
	 * No delay before any of the four rotations.
	 */
	public static final List<Long> DELAYS = Arrays.asList(0L, 0L, 0L, 0L);

	/** The four report stores, finest first, in a new temp folder. */
	public static List<ReportStore> stores() throws Exception {
		// Each call makes its own directory, so tests never share store files.
		File dir = Files.createTempDirectory("reports").toFile();
		List<ReportStore> stores = new ArrayList<ReportStore>();
		for (String n : new String[] { "5min", "hour", "day", "week" }) {
			// Gives report5MinStore, reportHourStore, reportDayStore and reportWeekStore; for
			// example "hour" becomes "report" + "H" + "our" + "Store".
			String name = n.equals("5min") ? "report5MinStore" : "report" + Character.toUpperCase(n.charAt(0)) + n.substring(1) + "Store";
			stores.add(new ReportStore(name, new File(dir, n).getPath(), new SystemCommand(), false,
					QueryRecord.Type.TOPN, null, null, false));
		}
		return stores;
	}

	/** A manager on the given stores, registered in a new event system. */
	public static ReportEngineManager manager(List<ReportStore> stores, String catalog, ReportEngineParameters rep) {
		return manager(stores, catalog, rep, INTERVALS, DELAYS);
	}

	public static ReportEngineManager manager(List<ReportStore> stores, String catalog, ReportEngineParameters rep,
			List<Long> intervals, List<Long> delays) {
		// Each call gets its own event system named "test"; nothing here starts or stops it.
		EvEventSystem system = new EvEventSystem("test");
		ReportEngineManager rem = new ReportEngineManager(EvSystemComponent.REPORT_ENGINE_MANAGER.toString(),
				stores, intervals, delays, false, rep, catalog, null);
		system.addComponent(rem);
		return rem;
	}

	/**
	 * An event stamped with the given receive time that carries only Interface_Name and
	 * Device_Throughput, both looked up by name in the shared field catalog.
	 */
	public static Event event(String intf, long throughput, long time) {
		Event e = new Event();
		e.setRecvTime(time);
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		e.addField(catalog.getEvFieldDefByName("Interface_Name").getInstance(intf));
		e.addField(catalog.getEvFieldDefByName("Device_Throughput").getInstance(throughput));
		return e;
	}
}
