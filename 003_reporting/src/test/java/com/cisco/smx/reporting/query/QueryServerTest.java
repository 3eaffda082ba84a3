/*
 * Starts the query server once for the class and drives its /query, /eps, /system and /rt routes
 * with HttpURLConnection, checking status codes and Gson-parsed bodies. Shared static state
 * includes the base URL, the last code and body written by call(), the store time t0, and a latch
 * that a handler on the EventQueryRunner logger waits on. Tests read code and body right after
 * each call, so calls must run one at a time. The store holds three events at t0+1000, t0+2000 and
 * t0+3000 ms.
 */
package com.cisco.smx.reporting.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.common.util.SystemCommand;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.EventIdGenerator;
import com.cisco.smx.eventing.engine.component.EvPort;
import com.cisco.smx.eventing.engine.realtime.RealTimeManager;
import com.cisco.smx.eventing.engine.sharedbuffer.DeviceEventSharedBuffer;
import com.cisco.smx.eventing.engine.store.Store;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.VirtualFieldPopulator;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.translators.EventCommonFieldsTranslator;
import com.cisco.smx.eventing.event.fields.translators.FieldTranslatorGenericFactory;
import com.cisco.smx.eventing.event.regenerate.EventTypeSpecificMethodManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * QueryServer on a free loopback port with the default handler, over an event system holding the
 * event query manager (three stored events), a shared buffer and the real-time manager.
 */
public class QueryServerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String base;
	private static Store store;
	private static EventQueryManager manager;
	private static DeviceEventSharedBuffer buffer;
	private static long t0;
	/**
	 * Written by every call() and read by the test right after it; valid only until the next call.
	 */
	private static int code;
	private static String body;

	/** Holds query runners at their first log line while closed, so a GET sees the task running. */
	private static volatile CountDownLatch runnerGate = new CountDownLatch(0);
	/**
	 * The static reference keeps this logger, and the handler added to it, alive, since
	 * java.util.logging holds loggers only weakly.
	 */
	private static final Logger runnerLogger = Logger.getLogger(EventQueryRunner.class.getName());

	@BeforeClass
	public static void startServer() throws Exception {
		EvEventSystem system = new EvEventSystem("EventServer");
		VirtualFieldPopulator populator = new VirtualFieldPopulator();
		populator.setCatalogFiles(Collections.singletonList("catalog/EventTypeCatalog.xml"));
		// The populator is initialized with the event type catalog before it joins the system.
		populator.initialize();
		system.addComponent(populator);
		system.addComponent(new EventTypeSpecificMethodManager());
		system.putConfigObject("fieldTranslatorFactory", new FieldTranslatorGenericFactory(
				new String[] { EventCommonFieldsTranslator.class.getName() }));

		store = new Store("eventStore", tmp.getRoot() + "/events", new SystemCommand(), false, QueryRecord.Type.EVENT,
				null, null, false, false, false);
		// Ten seconds back, so all three events at t0+1 to t0+3 s lie in the past and inside
		// range().
		t0 = System.currentTimeMillis() - 10000;
		for (int i = 1; i <= 3; i++) {
			store.processQueryRecord(EventQueryTest.event(i, t0 + i * 1000));
		}
		// The records are committed before the query manager is built on the store.
		store.commit();
		manager = new EventQueryManager("eventQueryManager", store);
		system.addComponent(manager);

		EventIdGenerator ids = new EventIdGenerator();
		ids.setPath(tmp.getRoot() + "/collector.properties");
		ids.initialize();
		buffer = new DeviceEventSharedBuffer(10, 100, 2, 0);
		buffer.setIdGenerator(ids);
		List<EvPort<Event>> ports = new ArrayList<EvPort<Event>>();
		ports.add(new EvPort<Event>(buffer, 0, "sbInput", EvPort.Type.PUSH, EvPort.Direction.IN));
		// Only the push input port is set. The liveView test relies on events taken by this buffer
		// reaching /rt tasks through the RealTimeManager in the same system.
		buffer.setPorts(ports);
		system.addComponent(buffer);
		system.addComponent(new RealTimeManager(60000, system));
		buffer.initialize();

		// The handler only blocks; it never prints. It matches the runner's start message by
		// prefix and releases the runner when the gate opens or after 10 s.
		runnerLogger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (record.getMessage().startsWith("QueryRunner started")) {
					try {
						runnerGate.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});

		int port;
		// Binds port 0 on loopback to learn a free port number, closes the socket, then starts the
		// server on that number.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// Constructing the server is enough for it to answer requests; the instance is not kept.
		new QueryServer(port);
		base = "http://127.0.0.1:" + port;
	}

	@AfterClass
	public static void shutdown() {
		// Stops the query manager before shutting its store down.
		manager.setStop();
		store.shutdown();
	}

	/** Sends the request; sets code and body, and gives the parsed body of a 200. */
	private static JsonObject call(String method, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(method);
		code = c.getResponseCode();
		// Statuses of 400 and up must be read from the error stream, which can be null when there
		// is no body; that case gives an empty string.
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		c.disconnect();
		// Only a 200 body is parsed. A 204 or an error returns null, so chaining .get on it would
		// throw.
		return code == 200 ? JsonParser.parseString(body).getAsJsonObject() : null;
	}

	private static String range() {
		// Spans ten seconds from t0, which covers all three stored events.
		return "&startTime=" + t0 + "&endTime=" + (t0 + 10000);
	}

	@Test
	public void eventSearchTask() throws Exception {
		// Closed before the task is created, so the runner blocks at its start line and the first
		// GET finds it still running.
		runnerGate = new CountDownLatch(1);
		JsonObject created = call("POST", "/query/?report_type=eventquery" + range());
		// The create reply carries the task id but no data.
		assertEquals("task has been created", created.get("messageType").getAsString());
		assertFalse(created.has("data"));
		String id = created.get("taskId").getAsString();

		call("GET", "/query/" + id + "?report_type=eventquery");
		// A running task answers 204 with an empty body.
		assertEquals(204, code);
		assertEquals("", body);
		runnerGate.countDown();

		JsonObject times = null;
		// Up to 50 tries 100 ms apart, about five seconds; every non-200 answer in between must be
		// 204.
		for (int i = 0; i < 50 && times == null; i++) {
			times = call("GET", "/query/" + id + "?report_type=eventquery");
			if (times == null) {
				assertEquals(204, code);
				Thread.sleep(100);
			}
		}
		assertEquals(id, times.get("taskId").getAsString());
		assertEquals("has data", times.get("messageType").getAsString());
		// The data holds the span actually found, the first and last stored events (t0+1000 and
		// t0+3000), not the requested t0 to t0+10000.
		assertEquals(t0 + 1000, times.getAsJsonObject("data").get("startTime").getAsLong());
		assertEquals(t0 + 3000, times.getAsJsonObject("data").get("endTime").getAsLong());

		// start=0&count=2 gives two of the three matches, newest first: Ev_Id 3, then 2; total
		// still counts all three.
		JsonObject page = call("GET", "/query/" + id + "?report_type=eventquery&start=0&count=2").getAsJsonObject("data");
		assertEquals(3, page.get("total").getAsInt());
		JsonArray records = page.getAsJsonArray("records");
		assertEquals(2, records.size());
		assertEquals("3", records.get(0).getAsJsonObject().get("Ev_Id").getAsString());
		assertEquals("2", records.get(1).getAsJsonObject().get("Ev_Id").getAsString());

		assertEquals("task has been deleted",
				call("DELETE", "/query/" + id + "?report_type=eventquery").get("messageType").getAsString());
		// A second delete of the same id finds nothing and gives 404.
		call("DELETE", "/query/" + id + "?report_type=eventquery");
		assertEquals(404, code);
	}

	@Test
	public void badEventSearchRequests() throws Exception {
		// A non-numeric startTime gives 400 with no body, a missing report_type gives 404, and a
		// condition that is not JSON gives 400.
		call("POST", "/query/?report_type=eventquery&startTime=abc&endTime=" + t0);
		assertEquals(400, code);
		assertEquals("", body);
		call("POST", "/query/?startTime=" + t0 + "&endTime=" + t0);
		assertEquals(404, code);
		call("POST", "/query/?report_type=eventquery&condition=notjson" + range());
		assertEquals(400, code);

		List<String> ids = new ArrayList<String>();
		// Fills the task table up to QueryManager.DEFAULT_MAX_TASKS; one more create is refused
		// with 403. The tasks are deleted afterwards so other tests can still create theirs.
		for (int i = 0; i < QueryManager.DEFAULT_MAX_TASKS; i++) {
			ids.add(call("POST", "/query/?report_type=eventquery" + range()).get("taskId").getAsString());
		}
		call("POST", "/query/?report_type=eventquery" + range());
		assertEquals(403, code);
		for (String id : ids) {
			call("DELETE", "/query/" + id + "?report_type=eventquery");
		}
	}

	@Test
	public void epsSystemAndUnclaimedUrls() throws Exception {
		// One hour before t0 in 60000 ms steps gives 3600000 / 60000 = 60 points, returned as
		// newline-separated records.
		JsonObject eps = call("GET", "/eps/?startTime=" + (t0 - 3600000) + "&endTime=" + t0 + "&interval=60000&backward=true")
				.getAsJsonObject("data");
		assertEquals(60, eps.get("total").getAsInt());
		assertEquals(60, eps.get("records").getAsString().split("\n").length);
		// The same range without backward=true is a 400, and so is a 15000 ms interval with it.
		call("GET", "/eps/?startTime=" + (t0 - 3600000) + "&endTime=" + t0 + "&interval=60000");
		assertEquals(400, code);
		call("GET", "/eps/?startTime=" + (t0 - 3600000) + "&endTime=" + t0 + "&interval=15000&backward=true");
		assertEquals(400, code);

		// Lists exactly the UI fields with a non-empty label, and every item carries all six keys
		// checked below.
		JsonArray items = call("GET", "/system/?prop=field_catalog").getAsJsonObject("data").getAsJsonArray("items");
		int labelled = 0;
		for (EvFieldDef def : EvFieldCatalog.getInstance().getAllUiEvFields()) {
			if (def.getLabel() != null && def.getLabel().length() > 0) {
				labelled++;
			}
		}
		assertEquals(labelled, items.size());
		for (JsonElement item : items) {
			for (String key : new String[] { "name", "label", "filterable", "type", "indexed", "usedIn" }) {
				assertTrue(key, item.getAsJsonObject().has(key));
			}
		}
		// An unknown prop is 400, a POST to /system is 405, and a path no handler claims is 404.
		call("GET", "/system/?prop=x");
		assertEquals(400, code);
		call("POST", "/system/?prop=field_catalog");
		assertEquals(405, code);

		call("GET", "/nosuch/");
		assertEquals(404, code);
	}

	@Test
	public void liveView() throws Exception {
		// The live-view task is created with a page size of 10.
		JsonObject created = call("POST", "/rt/?pagesize=10");
		assertEquals("task created", created.get("messageType").getAsString());
		String id = created.get("taskId").getAsString();

		for (int i = 0; i < 2; i++) {
			Event ev = new Event();
			ev.setRecvTime(System.currentTimeMillis());
			// Events go straight into the shared buffer, which must accept each one.
			assertTrue(buffer.takeEvent(ev, 0));
		}
		JsonObject data = null;
		// Polls with peek=true every 100 ms, up to 50 times, until both events are counted.
		for (int i = 0; i < 50 && (data == null || data.get("total").getAsInt() < 2); i++) {
			Thread.sleep(100);
			data = call("GET", "/rt/" + id + "?pagesize=10&peek=true").getAsJsonObject("data");
		}
		assertEquals(2, data.get("total").getAsInt());
		assertNotNull(data.get("epsTotal"));
		assertNotNull(data.get("epsHigh"));
		assertNotNull(data.get("timestamp"));
		JsonArray records = data.getAsJsonArray("records");
		// The first record's Ev_Id is larger than the second's, so the page lists the newest
		// first.
		assertTrue(records.get(0).getAsJsonObject().get("Ev_Id").getAsLong()
				> records.get(1).getAsJsonObject().get("Ev_Id").getAsLong());

		assertEquals("task has been deleted", call("DELETE", "/rt/" + id).get("messageType").getAsString());
		// After deletion the id gives 404, as does a non-numeric id.
		call("GET", "/rt/" + id);
		assertEquals(404, code);
		call("GET", "/rt/abc");
		assertEquals(404, code);
	}
}
