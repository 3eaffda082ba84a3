/*
 * Drives ReportsUIRequestHandler end to end over HTTP. startServer gives it a Spring context
 * holding an HPMDiskUsage bean, points user preferences at a temporary folder and starts a
 * QueryServer on loopback; each test then sends real requests through call. post returns the whole
 * JSON reply, get unwraps its data member, and assertRefused checks the valid and errorMessage
 * pair of a rejected request. One server and one preferences folder serve the whole class, so
 * views and filters saved by one test stay visible to tests that run later.
 */
package com.cisco.smx.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.event.hpmevent.HPMDiskUsage;
import com.cisco.smx.reporting.query.QueryServer;
import com.cisco.smx.ui.eventing.view.EventViewerViewsProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.StaticApplicationContext;

/** The /ui/ dispatcher, joined to a QueryServer on a free loopback port. */
public class ReportsUIRequestHandlerTest {

	/**
	 * The ClassRule creates and deletes this folder once for the class; it receives the preference
	 * files written by the view and filter tests.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Set before the handler serves any request, so views and saved filters are written under
		// the temporary folder.
		EventViewerViewsProvider.setUserPreferencesLocation(tmp.getRoot().getPath());
		StaticApplicationContext context = new StaticApplicationContext();
		// Registers HPMDiskUsage as a singleton so the diskUsageSnapShot request has a bean to
		// use; refresh makes the context ready before the handler receives it.
		context.registerSingleton("hpmDiskUsage", HPMDiskUsage.class);
		context.refresh();
		ReportsUIRequestHandler handler = new ReportsUIRequestHandler();
		handler.setApplicationContext(context);
		// The socket is bound to port 0 and closed at once, only to learn a free port number for
		// the QueryServer.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		new QueryServer("127.0.0.1", port, 4, 20, handler, null);
	}

	/** Sends the request; answers the reply's JSON, or null when there is no body. */
	private static JsonObject call(String method, String path, String body, int status) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ui/" + path).openConnection();
		c.setRequestMethod(method);
		// Only a request with a body switches to output mode and sends JSON; delete_view is posted
		// with no body.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		assertEquals(status, c.getResponseCode());
		// A reply with any other status is not read, so callers that expect an error status get
		// null.
		if (status != 200) {
			return null;
		}
		// The \A delimiter makes Scanner return the whole body as a single token.
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return JsonParser.parseString(s.next()).getAsJsonObject();
		}
	}

	private static JsonObject post(String path, String body) throws Exception {
		return call("POST", path, body, 200);
	}

	private static JsonObject get(String path) throws Exception {
		// Expects a 200 reply that carries a data object, and returns that object rather than the
		// full reply.
		return call("GET", path, null, 200).getAsJsonObject("data");
	}

	private static void assertRefused(JsonObject reply, String message) {
		assertFalse(reply.get("valid").getAsBoolean());
		assertEquals(message, reply.get("errorMessage").getAsString());
	}

	@Test
	public void viewRoundTrip() throws Exception {
		String views = "analyze/events/Eventviews/";
		// create_view takes the view name from the file part of the URL and the JSON body as the
		// view; a second create with the same name is refused.
		assertTrue(post(views + "create_view/MyView.json", "{\"columns\":[\"Interface_Name\"]}").get("valid").getAsBoolean());
		assertRefused(post(views + "create_view/MyView.json", "{}"), "A view with this name already exists.");
		// getViews gives each user view as a JSON string under its name, so the posted body comes
		// back unchanged as text.
		assertEquals("{\"columns\":[\"Interface_Name\"]}",
				get("events/getViews/").getAsJsonObject("userViews").get("MyView").getAsString());

		// The update_view URL carries the new name and then the old one; afterwards Renamed exists
		// and MyView does not.
		post(views + "update_view/Renamed/MyView.json", "{\"columns\":[]}");
		JsonObject userViews = get("events/getViews/").getAsJsonObject("userViews");
		assertTrue(userViews.has("Renamed"));
		assertFalse(userViews.has("MyView"));
		post(views + "delete_view/Renamed.json", null);
		assertFalse(get("events/getViews/").getAsJsonObject("userViews").has("Renamed"));

		// An empty name before .json is refused with a message of its own.
		assertRefused(post(views + "create_view/.json", "{}"), "View name is missing from the URL.");
	}

	@Test
	public void savedFilters() throws Exception {
		assertTrue(post("analyze/events/saveFilters.json", "{\"Cpu_Usage\":\"10-20\"}").get("valid").getAsBoolean());
		// The saved filters come back unchanged as the config string under userDefaults.
		assertEquals("{\"Cpu_Usage\":\"10-20\"}",
				get("events/getViews/").getAsJsonObject("userDefaults").get("config").getAsString());
	}

	private static JsonObject isValid(String body) throws Exception {
		JsonObject reply = post("analyze/events/Filtering/isvalid/EventViewer.json", body);
		// A checked list nests its result under data.validationResponse; a refused request has no
		// data member, so the reply itself is returned for assertRefused.
		return reply.has("data") ? reply.getAsJsonObject("data").getAsJsonObject("validationResponse") : reply;
	}

	@Test
	public void filterValues() throws Exception {
		assertTrue(isValid("[{\"name\":\"Cpu_Usage\",\"value\":\"10-20\"}]").get("valid").getAsBoolean());
		// Cpu_Usage accepts the range 10-20 but not 500, and an unknown attribute is named in the
		// message.
		assertEquals("Invalid choice: 500", isValid("[{\"name\":\"Cpu_Usage\",\"value\":\"500\"}]").get("message").getAsString());
		assertEquals("Unknown filter attribute: NoSuch",
				isValid("[{\"name\":\"NoSuch\",\"value\":\"1\"}]").get("message").getAsString());
		// An empty body is not a list of filters, so the whole request is refused.
		assertRefused(isValid(""), "Request data is empty or is not a list of filters.");
	}

	@Test
	public void navTimeAndDisk() throws Exception {
		assertTrue(get("report/navData/").get("items").getAsString().contains("\"reportId\":\"Dashboard\""));
		// The reported epoch must lie within one second of this machine's clock.
		assertTrue(Math.abs(get("time/current_time").get("epoch").getAsLong() - System.currentTimeMillis()) < 1000);
		JsonObject disk = get("diskUsageSnapShot");
		// Total disk space must equal available space plus used space.
		assertEquals(disk.get("totaldiskspace").getAsLong(),
				disk.get("availablediskspace").getAsLong() + disk.get("useddiskspace").getAsLong());
	}

	@Test
	public void unknownTarget() throws Exception {
		// A path that matches no target gives status 404; call checks the status and returns null.
		call("GET", "nosuch", null, 404);
	}
}
