/*
 * Checks the three monitor data caches set up by MonitorTestSupport and follows a health value
 * object from the GUI value-object cache into events. The event test builds its own event system,
 * in which a DeviceEventSharedBuffer's HPM output port feeds a MonitoringEvReader. It puts a
 * health object with two interface rows into the GUI cache, then reads events until three with
 * that object's time arrive: one health event and one per interface.
 */
package com.cisco.smx.reporting.monitor.server.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.EventIdGenerator;
import com.cisco.smx.eventing.engine.component.EvPort;
import com.cisco.smx.eventing.engine.sharedbuffer.DeviceEventSharedBuffer;
import com.cisco.smx.eventing.engine.sharedbuffer.SharedBufferOutputPort;
import com.cisco.smx.eventing.event.EvType;
import com.cisco.smx.eventing.event.EvTypeIdUtils;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.reporting.monitor.MonitorTestSupport;
import com.cisco.smx.reporting.monitor.MonitoringEvReader;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWHealthData;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWIFTable;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWIFTableRow;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class HPMGuiValueObjectCacheTest {

	@BeforeClass
	public static void caches() throws Exception {
		MonitorTestSupport.start();
	}

	@Test
	public void eachCacheReadsItsOwnEternalFlag() {
		HPMDataCacheManager manager = HPMDataCacheManager.getInstance();
		assertFalse(manager.getDataCollectionCache().getCache().getCacheConfiguration().isEternal());
		assertFalse(manager.getDataProcessingCache().getCache().getCacheConfiguration().isEternal());
		assertTrue(manager.getGuiValueObjectCache().getCache().getCacheConfiguration().isEternal());
	}

	@Test
	public void healthValueObjectBecomesHealthAndInterfaceEvents() throws Exception {
		// Wired before the object is cached, so the buffer's HPM output already has a reader.
		MonitoringEvReader reader = hpmReaderOnNewBuffer();

		// 1234567L comes back as the receive time of the events produced, which is what the loop
		// below filters on.
		HPMFWHealthData health = new HPMFWHealthData(4001, 1234567L, HPMValueObjectKeys.ASA_HEALTH);
		health.setCpuUsage(6);
		health.setMemUsage(20);
		health.setTotalThroughput(700);
		HPMFWIFTable table = new HPMFWIFTable();
		table.addFwInterface(row("inside", "up", 700));
		table.addFwInterface(row("outside", "down", 0));
		health.setIfTable(table);
		assertTrue(HPMDataCacheManager.getInstance().getGuiValueObjectCache().cacheValueObject(health));

		List<Event> events = new ArrayList<Event>();
		// Polls for up to five seconds. getEvent may give null, and events with any other receive
		// time are skipped.
		long end = System.currentTimeMillis() + 5000;
		while (events.size() < 3 && System.currentTimeMillis() < end) {
			Event event = reader.getEvent();
			if (event != null && event.getRecvTime() == 1234567L) {
				events.add(event);
			}
		}
		assertEquals(3, events.size());
		// Order: the health event of type HPM_EVENT/2 first, then one HPM_EVENT/3 event per table
		// row in insertion order. Field 23022 is 1 for "inside" (up) and 0 for "outside" (down).
		assertEquals(EvTypeIdUtils.getEvTypeId(EvType.HPM_EVENT, 2), events.get(0).getEventTypeId());
		assertEquals(6, events.get(0).getField(23001).getValue());
		assertEquals(0, events.get(0).getField(23038).getValue());
		assertEquals(EvTypeIdUtils.getEvTypeId(EvType.HPM_EVENT, 3), events.get(1).getEventTypeId());
		assertEquals("inside", events.get(1).getField(23004).getValue());
		assertEquals(1, events.get(1).getField(23022).getValue());
		assertEquals(0, events.get(2).getField(23022).getValue());
	}

	private static HPMFWIFTableRow row(String name, String lineStatus, long throughput) {
		HPMFWIFTableRow row = new HPMFWIFTableRow();
		row.setInterfaceName(name);
		row.setLineStatus(lineStatus);
		row.setThroughput(throughput);
		return row;
	}

	/**
	 * An event system whose shared buffer feeds a MonitoringEvReader on the HPM port.
	 */
	private static MonitoringEvReader hpmReaderOnNewBuffer() throws Exception {
		EvEventSystem system = new EvEventSystem("hpm-test");
		DeviceEventSharedBuffer buffer = new DeviceEventSharedBuffer(10, 100, 0, 0);
		EventIdGenerator ids = new EventIdGenerator();
		// The id generator keeps its state in a properties file; a temp file removed at JVM exit
		// keeps runs apart.
		File idFile = Files.createTempFile("hpm-ids", ".properties").toFile();
		idFile.deleteOnExit();
		ids.setPath(idFile.getPath());
		ids.initialize();
		buffer.setIdGenerator(ids);
		List<EvPort<Event>> ports = new ArrayList<EvPort<Event>>();
		// Port 0 is the push input. Output ports are numbered 1 up to HPM_OUTPUT, so list position
		// and port number match, and getPort(HPM_OUTPUT) exists for the reader.
		ports.add(new EvPort<Event>(buffer, 0, "in", EvPort.Type.PUSH, EvPort.Direction.IN));
		for (int i = 1; i <= DeviceEventSharedBuffer.HPM_OUTPUT; i++) {
			ports.add(new SharedBufferOutputPort<Event>(buffer, i, "out" + i));
		}
		buffer.setPorts(ports);

		MonitoringEvReader reader = new MonitoringEvReader("MonitoringEvReader");
		// The reader's single pull input draws from the buffer's HPM output once the two ports are
		// connected.
		reader.setPorts(Collections.singletonList(new EvPort<Event>(reader, 0, "in", EvPort.Type.PULL, EvPort.Direction.IN)));
		EvPort.connectPorts(buffer.getPort(DeviceEventSharedBuffer.HPM_OUTPUT), reader.getPort(0));
		system.addComponent(buffer);
		system.addComponent(reader);
		// Runs last, after the ports are set and both components are in the system.
		buffer.initialize();
		return reader;
	}
}
