/*
 * Starts a QueryServer on a free loopback port, backed by a real ReportEngineManager and
 * ReportQueryManager over the same stores, and sends requests through HttpURLConnection. Queries
 * are asynchronous: POST /query/ returns a taskId, and GET /query/<id> answers 204 until the task
 * is done, then 200 with a JSON envelope whose data holds the rows. All tests share the static
 * server and managers; those that feed events first reset the TopN records with swapRecords.
 */
package com.cisco.smx.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.reporting.query.EventServerRequestHandler;
import com.cisco.smx.reporting.query.QueryServer;
import com.cisco.smx.reporting.query.ReportQueryManager;
import com.cisco.smx.reporting.store.ReportStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Model;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Report requests through the query server's default handler, on a free loopback port.
 */
public class ReportQueryHttpTest {
	/**
	 * The same query text goes into the POST and into each polling GET of that task.
	 */
	private static final String TOPN = "report_type=topn&report_name=ThroughputByInterface";
	private static String base;
	private static ReportEngineManager rem;
	private static ReportQueryManager rqm;

	@BeforeClass
	public static void startServer() throws Exception {
		List<ReportStore> stores = ReportTestSupport.stores();
		rem = ReportTestSupport.manager(stores, ReportTestSupport.SHIPPED, new ReportEngineParameters());
		// The query manager gets the same store objects as the engine manager, so rows rotated by
		// rem are visible to queries.
		rqm = new ReportQueryManager(EvSystemComponent.REPORT_QUERY_MANAGER.toString(), stores.get(3), stores.get(2),
				stores.get(1), stores.get(0));
		// Without this registration /topn/ answers 404, as errorStatuses shows by creating an
		// empty event system.
		register();
		int port;
		// Port 0 lets the operating system pick a free port, and the socket is closed so that the
		// server can bind that port.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		// The server is started once here and serves every test in the class.
		new QueryServer("127.0.0.1", port, 20, 200, new EventServerRequestHandler(), null);
		base = "http://127.0.0.1:" + port;
	}

	private static void register() {
		EvEventSystem system = new EvEventSystem("test");
		system.addComponent(rem);
		system.addComponent(rqm);
	}

	private static int status(String method, String path) throws Exception {
		return (Integer) call(method, path)[0];
	}

	/**
	 * Returns {status, body}. For a status of 400 or more the body comes from the error stream,
	 * and a null stream becomes "".
	 */
	private static Object[] call(String method, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(method);
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		return new Object[] { code, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8) };
	}

	private static String post(String query) throws Exception {
		Object[] r = call("POST", "/query/?" + query);
		// The reply body is used as the assertion message, so a failure shows what the server
		// said.
		assertEquals(r[1].toString(), 200, r[0]);
		return JsonParser.parseString((String) r[1]).getAsJsonObject().get("taskId").getAsString();
	}

	/** GET of the task until it stops answering 204; the reply's data. */
	private static JsonObject result(String id, String query) throws Exception {
		// Polls up to 100 times, 100 ms apart (about 10 s), before failing; any status other than
		// 200 or 204 fails at once.
		for (int i = 0; i < 100; i++) {
			Object[] r = call("GET", "/query/" + id + "?" + query);
			if ((Integer) r[0] == 200) {
				return JsonParser.parseString((String) r[1]).getAsJsonObject().getAsJsonObject("data");
			}
			assertEquals(204, r[0]);
			Thread.sleep(100);
		}
		fail("task " + id + " did not finish");
		return null;
	}

	/**
	 * Rows without the key column are skipped, and a repeated key keeps the last row.
	 */
	private static Map<String, String> column(JsonElement rows, String key, String value) {
		Map<String, String> ret = new HashMap<String, String>();
		for (JsonElement row : rows.getAsJsonArray()) {
			JsonObject o = row.getAsJsonObject();
			if (o.has(key)) {
				ret.put(o.get(key).getAsString(), o.get(value).getAsString());
			}
		}
		return ret;
	}

	@Test
	public void rotatedRowsWithoutLiveRows() throws Exception {
		rem.swapRecords(Model.ReportConfiguration.Engine_type.TOPN);
		long now = System.currentTimeMillis();
		// Rounds down to a 5-minute boundary: 1000123456 / 300000 = 3333, times 300000 gives
		// 999900000.
		long t = now / 300000 * 300000;
		rem.processEvent(ReportTestSupport.event("eth0", 100, now));
		rem.processEvent(ReportTestSupport.event("eth1", 7, now));
		// eth0 and eth1 are rotated into the store, but eth9 arrives afterwards and stays live, so
		// with include_realtime=0 it must be absent.
		rem.rotateStore(t);
		rem.processEvent(ReportTestSupport.event("eth9", 5, now));

		JsonObject data = result(post(TOPN + "&include_realtime=0&startTime=" + t + "&endTime=" + (t + 300000)), TOPN);
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("eth0", "100");
		expected.put("eth1", "7");
		assertEquals(expected, column(data.get("ThroughputByInterface"), "Interface_Name", "Device_Throughput:sum"));
		assertEquals(t, data.get("startTime").getAsLong());
		assertEquals(t + 300000, data.get("endTime").getAsLong());
	}

	@Test
	public void trendHasOnePointPerBucket() throws Exception {
		rem.swapRecords(Model.ReportConfiguration.Engine_type.TOPN);
		long t = System.currentTimeMillis() / 300000 * 300000;
		// A single event at t-1800000 is rotated with that stamp; the trend below expects it only
		// in the bucket stamped t-1500000.
		rem.processEvent(ReportTestSupport.event("eth0", 40, t - 1800000));
		rem.rotateStore(t - 1800000);

		// The second form has an empty entry between its commas; both forms are expected to give
		// the same sum column.
		for (String fields : new String[] { "Device_Throughput:sum", "Device_Throughput:sum,,Device_Throughput:max" }) {
			String trend = "report_type=TREND&report_name=ThroughputByInterface&fields=" + fields;
			// The window runs from t-60min to t-10min: (3600000 - 600000) / 300000 = 10
			// five-minute buckets.
			JsonObject data = result(post(trend + "&include_realtime=0&startTime=" + (t - 3600000) + "&endTime=" + (t - 600000)), trend);
			assertEquals("5min", data.get("trend_store").getAsString());
			Map<String, String> points = new HashMap<String, String>();
			for (JsonElement row : data.getAsJsonArray("ThroughputByInterface")) {
				JsonObject o = row.getAsJsonObject();
				String value = o.get("Device_Throughput:sum").getAsString();
				// An empty bucket reports its value as the text "null"; a filled bucket is
				// recorded as interface=value.
				points.put(o.get("Hpm_Timestamp").getAsString(), value.equals("null") ? value
						: o.get("Interface_Name").getAsString() + "=" + value);
			}
			// buckets end at t-60min .. t-15min; the rotated partition ends at t-25min
			assertEquals(10, data.getAsJsonArray("ThroughputByInterface").size());
			// Walks the ten bucket stamps t-3600000, t-3300000 … t-900000.
			for (long end = t - 3600000; end < t - 600000; end += 300000) {
				assertEquals(end == t - 1500000 ? "eth0=40" : "null", points.get(String.valueOf(end)));
			}
		}
	}

	@Test
	public void trendGroupedByTwoFieldsAnswers() throws Exception {
		long t = System.currentTimeMillis() / 300000 * 300000;
		String trend = "report_type=TREND&report_name=ThroughputByInterface&fields=Device_Throughput:sum"
				+ "&grouped_by=Interface_Name,Event_Server_Name";
		JsonObject data = result(post(trend + "&include_realtime=0&startTime=" + (t - 3600000) + "&endTime=" + (t - 600000)), trend);
		// Only the point count is checked: ten buckets over the same window as the trend test.
		assertEquals(10, data.getAsJsonArray("ThroughputByInterface").size());
	}

	@Test
	public void sortFieldsWithSpaceAfterComma() throws Exception {
		long t = System.currentTimeMillis();
		// %20 puts a space after the comma; post itself asserts the 200.
		post(TOPN + "&sort_fields=Interface_Name,%20-Device_Throughput:sum&startTime=" + t + "&endTime=" + t);
	}

	@Test
	public void errorStatuses() throws Exception {
		// POST on /topn/ is refused with 405.
		assertEquals(405, status("POST", "/topn/"));
		// reportstoreop answers 400 when the command is missing or unknown, or when a known
		// command lacks its parameters or names an unknown store.
		assertEquals(400, status("GET", "/reportstoreop/"));
		assertEquals(400, status("GET", "/reportstoreop/?command=bogus"));
		assertEquals(400, status("GET", "/reportstoreop/?command=rotate"));
		assertEquals(400, status("GET", "/reportstoreop/?command=rollup&from=0"));
		assertEquals(400, status("GET", "/reportstoreop/?command=clear"));
		assertEquals(400, status("GET", "/reportstoreop/?command=clear&store=bogus"));
		long t = System.currentTimeMillis();
		// A TREND query without fields is expected to get 403.
		assertEquals(403, status("POST", "/query/?report_type=TREND&report_name=ThroughputByInterface&startTime=" + t
				+ "&endTime=" + t));
		// An unknown report name is expected to get 404.
		assertEquals(404, status("POST", "/query/?report_type=topn&report_name=NoSuchReport&startTime=" + t
				+ "&endTime=" + t));
		// Creating an event system with no components makes /topn/ answer 404; the finally block
		// registers the managers again so that later tests still reach them.
		new EvEventSystem("without reports");
		try {
			assertEquals(404, status("GET", "/topn/"));
		} finally {
			register();
		}
		// After registering again, /topn/ lists the shipped report.
		assertTrue(call("GET", "/topn/")[1].toString().contains("ThroughputByInterface"));
	}
}
