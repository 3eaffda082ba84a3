/*
 * Starts the event manager as a separate JVM in a temporary run folder, then polls the dashboard's
 * composite page data over HTTP until the TopInterfacesChart has a named first bar. The server's
 * output goes to a log file beside the run folder, and the server is stopped and awaited in a
 * finally block, so a failed assertion does not leave it running.
 */
package com.cisco.smx.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.engine.EventManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The program as the README starts it: the dashboard shows this machine's interfaces. */
public class DashboardProgramTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The chart's bars, or null while the server does not answer. */
	private static JsonArray chartBars(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return JsonParser.parseString(s.next()).getAsJsonObject().getAsJsonObject("data")
					.getAsJsonObject("reportData").getAsJsonArray("TopInterfacesChart").get(0).getAsJsonObject()
					.getAsJsonObject("high").getAsJsonArray("data");
		} catch (Exception notYet) {
			// Every exception, from a refused connection to a missing path in a reply, is read as
			// not ready yet.
			return null;
		}
	}

	@Test(timeout = 120000)
	public void dashboardShowsThisMachinesInterfaces() throws Exception {
		// the server certificate, made as the README does
		File run = tmp.newFolder("run");
		assertEquals(0, new ProcessBuilder("sh", "-c", "mkdir -p run/certs && openssl req -x509 -newkey rsa:2048 -nodes"
				+ " -days 365 -subj /CN=127.0.0.1 -keyout key.pem -out cert.pem"
				+ " && cat key.pem cert.pem > run/certs/smx_self_signed_cert.pem")
				.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
		// Runs with the test's own classpath and a HPM_EVENT_TIMER system property of 2000, from
		// the run folder that holds the certificate.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "java.base/sun.net.util=ALL-UNNAMED", "-DHPM_EVENT_TIMER=2000",
				"-cp", System.getProperty("java.class.path"), EventManager.class.getName(), "engine.xml")
				.directory(run).redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "server.log")).start();
		try {
			// The queried window starts one hour, 3600000 ms, before the test and ends at each
			// poll's current time.
			long startTime = System.currentTimeMillis() - 3600000;
			JsonArray bars = null;
			// Polls every two seconds until a reply has bars and the first bar has a non-empty
			// name; only the test timeout bounds this wait.
			while (bars == null || bars.get(0).getAsJsonObject().get("name").getAsString().isEmpty()) {
				Thread.sleep(2000);
				bars = chartBars("http://127.0.0.1:8686/ui/dashboard/compositepagedata/Dashboard?startTime=" + startTime
						+ "&endTime=" + System.currentTimeMillis());
			}
			// Java knows only the interfaces that have an address, so one bar must name such an interface.
			boolean known = false;
			for (JsonElement bar : bars) {
				// A name that NetworkInterface does not know gives null, so known ends true when
				// at least one bar matches.
				known |= NetworkInterface.getByName(bar.getAsJsonObject().get("name").getAsString()) != null;
			}
			assertTrue(known);
		} finally {
			server.destroy();
			server.waitFor();
		}
	}
}
