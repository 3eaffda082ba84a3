/*
 * Polls a local FirewallDevice through the HPMDataCollectionServer singleton and checks what lands
 * in the GUI value-object cache. For the whole class, System.out is copied into a buffer so the
 * tests can see which requests the device printed. Each test registers a device in DeviceInventory
 * and the server, waits for a value object, then deletes the device before checking. The right
 * password yields health data, an OK poll status and the expected request lines. A wrong password
 * yields an authentication-error status and no health object.
 */
package com.cisco.smx.reporting.monitor.server.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.engine.common.DeviceInventory;
import com.cisco.smx.reporting.monitor.MonitorTestSupport;
import com.cisco.smx.reporting.monitor.data.processor.HPMDeviceResponseQueueHandler;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCacheManager;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMGuiValueObjectCache;
import com.cisco.smx.reporting.monitor.shared.data.HPMDevicePollStatus;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;
import com.cisco.smx.reporting.monitor.shared.data.PollStatus;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWHealthData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import model.Model;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.FirewallDevice;

public class HPMDataCollectionServerTest {

	private static FirewallDevice firewall;
	/**
	 * Kept so stopFirewall can put the real console back.
	 */
	private static PrintStream console = System.out;
	private static ByteArrayOutputStream requests = new ByteArrayOutputStream();
	private HPMGuiValueObjectCache gui = HPMDataCacheManager.getInstance().getGuiValueObjectCache();

	@BeforeClass
	public static void startFirewall() throws Exception {
		MonitorTestSupport.start();
		// The stand-in prints one line per request; keep a copy to see what was asked.
		System.setOut(new PrintStream(new ByteArrayOutputStream() {
			// Each write goes both to the real console and into requests.
			public synchronized void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				requests.write(b, off, len);
			}
		}, true));
		// The device accepts admin with password "hpm-test"; poll() passes the password under
		// test.
		firewall = new FirewallDevice(0, "admin", "hpm-test");
		firewall.start();
	}

	@AfterClass
	public static void stopFirewall() throws Exception {
		firewall.stop();
		System.setOut(console);
	}

	private Model.Device poll(long uid, String password) {
		Model.Device device = MonitorTestSupport.device(uid, firewall.getPort(), password);
		// Inserts the device into the shared inventory first, then hands it to the server. Polling
		// runs without the caller, so tests wait on the cache.
		DeviceInventory.getInstance().insertDevice(device);
		HPMDataCollectionServer.getInstance().addDevice(device);
		return device;
	}

	@Test
	public void pollMakesHealthValueObject() throws Exception {
		Model.Device device = poll(3001, "hpm-test");
		// Waits up to 30 s for the health object, then deletes the device; the cached objects are
		// still read after the delete.
		assertTrue(MonitorTestSupport.waitFor(() -> gui.getValueObject(3001, HPMValueObjectKeys.ASA_HEALTH) != null, 30000));
		HPMDataCollectionServer.getInstance().deleteDevice(device);

		HPMFWHealthData health = (HPMFWHealthData) gui.getValueObject(3001, HPMValueObjectKeys.ASA_HEALTH);
		assertEquals(6, health.getCpuUsage());
		assertEquals(20, health.getMemUsage());
		assertEquals(700, health.getThroughput());
		assertEquals(2, health.getIfTableRowList().size());
		HPMDevicePollStatus status = (HPMDevicePollStatus) gui.getValueObject(3001, HPMValueObjectKeys.DEVICE_POLL_STATUS);
		assertEquals(PollStatus.OK, status.getStatus());
		// The end of the poll drops the device's processing unit.
		assertTrue(MonitorTestSupport.waitFor(() -> !HPMDeviceResponseQueueHandler.getInstance().isDeviceUnderProcessing(device), 20000));
		// The ipsec stats request shows with its spaces percent-encoded and answered 200, while no
		// failover-state request appears in the log.
		assertTrue(requests.toString().contains("GET /admin/exec/show%20crypto%20ipsec%20stats -> 200"));
		assertFalse(requests.toString().contains("show%20failover%20state"));
	}

	@Test
	public void wrongPasswordGivesAuthenticationError() throws Exception {
		Model.Device device = poll(3002, "wrong");
		// With a wrong password only the poll status is cached, so the wait is on that key.
		assertTrue(MonitorTestSupport.waitFor(() -> gui.getValueObject(3002, HPMValueObjectKeys.DEVICE_POLL_STATUS) != null, 30000));
		HPMDataCollectionServer.getInstance().deleteDevice(device);

		HPMDevicePollStatus status = (HPMDevicePollStatus) gui.getValueObject(3002, HPMValueObjectKeys.DEVICE_POLL_STATUS);
		assertEquals(PollStatus.AUTHENTICATION_ERROR, status.getStatus());
		assertNull(gui.getValueObject(3002, HPMValueObjectKeys.ASA_HEALTH));
	}
}
