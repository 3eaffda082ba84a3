/*
 * Runs the communication engine against a local FirewallDevice started once for the class with
 * user admin and password "secret". The tests check the replies of the command, handler and
 * transaction-server calls, and the error codes raised for a wrong password or a closed port.
 * Every request builds a fresh HPMTrustManager for the target device.
 */
package com.cisco.smx.reporting.monitor.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.smx.reporting.monitor.MonitorTestSupport;
import com.cisco.smx.reporting.monitor.communication.CommunicationException.CommunicationExceptionEnum;
import com.cisco.smx.reporting.monitor.server.datacollection.HPMTrustManager;

import java.net.InetAddress;
import java.net.ServerSocket;

import model.Model;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.FirewallDevice;

public class CommunicationEngineServiceImplTest {

	private static FirewallDevice firewall;
	private static Model.Device device;
	/**
	 * Comes from a static factory and is shared by all tests in the class.
	 */
	private static CommunicationEngineService engine = CommunicationEngineServiceImpl.getCommunicationEngineService();

	@BeforeClass
	public static void startFirewall() throws Exception {
		// Port 0 lets the device pick a free port, which is read back through getPort().
		firewall = new FirewallDevice(0, "admin", "secret");
		firewall.start();
		device = MonitorTestSupport.device(2001, firewall.getPort(), "secret");
	}

	@AfterClass
	public static void stopFirewall() throws Exception {
		firewall.stop();
	}

	/**
	 * A new trust manager for each call, keyed on the device's uid.
	 */
	private static HPMTrustManager trust(Model.Device device) {
		return new HPMTrustManager(device.getUid());
	}

	@Test
	public void execRetriesWithUserAfterEnableTry() throws Exception {
		String reply = engine.executeASACommandImmediate(device, "show crypto ipsec stats", trust(device), null);
		assertTrue(reply, reply.startsWith("IPsec Global Statistics"));
	}

	@Test
	public void healthHandlerReplyIsCutAfterThreatBlock() throws Exception {
		String reply = engine.executeASDMHandlerImmediate(device, trust(device), "asdm_handler", null);
		// The reply must hold the whole metrics block and end exactly at the closing
		// threat-detection tag, with nothing after it.
		assertTrue(reply, reply.startsWith("METRICS_INFO|BEGIN") && reply.contains("METRICS_INFO|END"));
		assertTrue(reply, reply.endsWith("</threat-detection>"));
	}

	@Test
	public void transactionServerReply() throws Exception {
		String reply = engine.executeIPSRDEPCommandImmediate(device, "getVersion", null, trust(device));
		assertTrue(reply, reply.contains("<response>") && reply.endsWith("</response>"));
	}

	@Test
	public void wrongPasswordIsAnAuthenticationError() throws Exception {
		Model.Device wrong = MonitorTestSupport.device(2002, firewall.getPort(), "wrong");
		assertFailure(CommunicationExceptionEnum.AUTHENTICATION_ERROR, wrong);
	}

	@Test
	public void unusedPortIsAConnectTimeout() throws Exception {
		// Binds a free loopback port and closes it again, so the port number is known and nothing
		// listens on it when the engine connects.
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		assertFailure(CommunicationExceptionEnum.CONNECT_TIMEOUT, MonitorTestSupport.device(2003, port, "secret"));
	}

	/**
	 * Passes only if the command throws a CommunicationException with the expected code. A normal
	 * return fails the test, and any unchecked exception escapes as a test error.
	 */
	private void assertFailure(CommunicationExceptionEnum expected, Model.Device target) {
		try {
			engine.executeASACommandImmediate(target, "show crypto ipsec stats", trust(target), null);
			fail("no error");
		} catch (CommunicationException e) {
			assertEquals(expected, e.getErrorCode());
		}
	}
}
