/*
 * Tests the event viewer provider's filter value checks and user view storage through its JSON
 * replies. Setup loads the message texts, creates an event system without a field cache manager
 * and points user preferences to a temporary folder before the provider singleton is first taken.
 * It then adds filters of address, static-enum and unknown type next to those the provider already
 * has. Each check builds the name and value request map and compares the Gson form of the reply
 * with the exact expected JSON.
 */
package com.cisco.smx.ui.eventing.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.ui.report.ReportsUIRequestHandler;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventViewerViewsProviderTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by all tests through the class-level setup, so the filters added there are seen by
	 * each test.
	 */
	private static EventViewerViewsProvider provider;

	@BeforeClass
	public static void setUp() {
		new ReportsUIRequestHandler(); // loads the message texts
		new EvEventSystem("eventSystem"); // a system without a field cache manager
		EventViewerViewsProvider.setUserPreferencesLocation(tmp.getRoot().getPath());
		provider = EventViewerViewsProvider.getInstance();
		Map<String, Map<String, Object>> filters = provider.getEventViewerFilters();
		// Put straight into the map the provider returns, which is how the checks below find these
		// names.
		filters.put("Address", Collections.<String, Object>singletonMap("type", "IP_ADDRESS"));
		filters.put("NoValues", Collections.<String, Object>singletonMap("type", "STATICENUM"));
		filters.put("Odd", Collections.<String, Object>singletonMap("type", "NOSUCHTYPE"));
	}

	private static String check(String name, String value) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("name", name);
		data.put("value", value);
		return new Gson().toJson(provider.isFilterValueValid(data));
	}

	private static String valid(String name) {
		// Key order matters: the expected text must match Gson's output for the reply character
		// for character.
		return "{\"valid\":true,\"message\":\"\",\"filterName\":\"" + name + "\"}";
	}

	private static String invalid(String name, String message) {
		return "{\"valid\":false,\"message\":\"" + message + "\",\"filterName\":\"" + name + "\"}";
	}

	@Test
	public void intValues() {
		// Cpu_Usage and Protocol come from the provider's own filter set, not from the setup.
		assertEquals(valid("Cpu_Usage"), check("Cpu_Usage", "10-20"));
		assertEquals(valid("Cpu_Usage"), check("Cpu_Usage", "100"));
		assertEquals(invalid("Cpu_Usage", "Invalid choice: 500"), check("Cpu_Usage", "500"));
		// A range fails both when its end exceeds the maximum and when its start is above its end.
		assertEquals(invalid("Cpu_Usage", "Invalid range: 20 to 200"), check("Cpu_Usage", "20-200"));
		assertEquals(invalid("Cpu_Usage", "Invalid range: 20 to 10"), check("Cpu_Usage", "20-10"));
		// no _maxVal: ranges have no upper bound
		assertEquals(valid("Events_Per_Sec"), check("Events_Per_Sec", "10-20"));
	}

	@Test
	public void ipAddresses() {
		assertEquals(valid("Address"), check("Address", "10.0.0.1,10.0.0.1-10.0.0.9,10.0.0.0/8,::1"));
		// malformed literals only: a name would be looked up in DNS
		assertEquals(invalid("Address", "Invalid IP address: :::x"), check("Address", ":::x"));
		assertEquals(invalid("Address", "Invalid end IP address: :::x"), check("Address", "10.0.0.1-:::x"));
	}

	@Test
	public void staticEnums() {
		assertEquals(valid("Protocol"), check("Protocol", "udp,6"));
		assertEquals(invalid("Protocol", "Invalid choice: SCTP"), check("Protocol", "SCTP"));
		// no values and no field cache manager: an error reply, not an exception
		assertTrue(check("NoValues", "x").startsWith("{\"valid\":false,"));
	}

	@Test
	public void unknownType() {
		assertEquals(invalid("Odd", "The filter has an unknown type."), check("Odd", "x"));
	}

	@Test
	public void writesWorkAfterAFailedWrite() throws Exception {
		// Saving a null filter set may throw; any RuntimeException is swallowed, so the test
		// checks only that a later view write and read still work.
		try {
			provider.saveUserFilters("admin", null);
		} catch (RuntimeException expected) {
		}
		provider.createUserView("admin", "AfterFailure", "{}");
		assertEquals("{}", provider.getAllUserViews("admin").get("AfterFailure"));
	}
}
