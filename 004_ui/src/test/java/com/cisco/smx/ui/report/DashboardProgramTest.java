package com.cisco.smx.ui.report;

import static org.junit.Assert.assertNotNull;

import com.cisco.smx.eventing.engine.EventManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/** The program as the README starts it: the dashboard shows this machine's interfaces. */
public class DashboardProgramTest {

	private static JsonArray chartBars(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c.getResponseCode() != 200) {
			return null;
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			JsonObject chart = JsonParser.parseString(s.next()).getAsJsonObject().getAsJsonObject("data")
					.getAsJsonObject("reportData").getAsJsonArray("TopInterfacesChart").get(0).getAsJsonObject();
			return chart.getAsJsonObject("high").getAsJsonArray("data");
		}
	}

	@Test(timeout = 120000)
	public void dashboardShowsThisMachinesInterfaces() throws Exception {
		System.setProperty("HPM_EVENT_TIMER", "2000");
		EventManager.main(new String[] { "engine.xml" });
		long startTime = System.currentTimeMillis() - 3600000;
		while (true) {
			Thread.sleep(2000);
			JsonArray bars = chartBars("http://127.0.0.1:8686/ui/dashboard/compositepagedata/Dashboard?startTime="
					+ startTime + "&endTime=" + System.currentTimeMillis());
			if (bars == null || bars.get(0).getAsJsonObject().get("name").getAsString().isEmpty()) {
				continue;
			}
			for (JsonElement bar : bars) {
				assertNotNull(NetworkInterface.getByName(bar.getAsJsonObject().get("name").getAsString()));
			}
			return;
		}
	}
}
