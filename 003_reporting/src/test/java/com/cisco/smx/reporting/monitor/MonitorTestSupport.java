/*
 * Shared set-up for the monitor tests. start() loads the inventory and creates the data caches
 * once per JVM behind a synchronized flag. The other helpers build loopback device records and
 * poll for a condition.
 */
package com.cisco.smx.reporting.monitor;

import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCacheManager;
import com.cisco.smx.reporting.monitor.server.common.xml.HpmInventoryManager;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import model.Model;

/**
 * Process-wide set-up shared by the monitor tests: Ehcache allows one unnamed CacheManager per JVM,
 * so the inventory and the caches are made once.
 */
public class MonitorTestSupport {

	/**
	 * Set only after both loads succeed, so a start() that throws is tried again by the next
	 * caller.
	 */
	private static boolean started = false;

	public static synchronized void start() throws Exception {
		if (!started) {
			HpmInventoryManager.getInstance().load();
			HPMDataCacheManager.getInstance().createDataCaches(Files.createTempDirectory("hpm-cache").toString());
			started = true;
		}
	}

	public static Model.Device device(long uid, int port, String password) {
		return Model.Device.newBuilder().setUid(uid).setNameAddress("127.0.0.1").setHostname("standin-" + uid)
				.setHwType(Model.Device.Hw_type.ASA).setUsername("admin").setPassword(password).setPort(port).build();
	}

	/**
	 * Checks the condition every 100 ms. Returns true as soon as it holds, or false once the
	 * timeout has passed; for example, 30000 gives up after about 30 s.
	 */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(100);
		}
		return true;
	}
}
