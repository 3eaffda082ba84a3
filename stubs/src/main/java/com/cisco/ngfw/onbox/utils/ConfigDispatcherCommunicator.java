// Stand-in for the firewall data plane's command channel (a host this machine lacks): it answers
// "show interface" from this machine's own interfaces and byte counters in /proc/net/dev.
package com.cisco.ngfw.onbox.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class ConfigDispatcherCommunicator {
	public enum LinaCommandType { SHOW }

	public enum LinaCommandAction { MERGE }

	public enum LinaCommandErrorAction { STOP }

	private static final String SHOW_INTERFACE = "show interface";

	/** Per interface {rx bytes, rx packets, tx bytes, tx packets} at the previous answer. */
	private Map<String, long[]> lastCounters = new HashMap<>();

	/** Time of the previous answer; before the first one, the boot time, when every counter was 0. */
	private long lastTime = -1;

	/**
	 * Answers each command in turn, one response per command. "show interface" lists every
	 * interface with its input and output rates: the counters' growth since the previous call
	 * (since boot on the first call) per second. Any other command gets the CLI's invalid-input reply.
	 */
	public synchronized List<LinaCommandResponse> runLinaCommand(LinaCommandType type, LinaCommandAction action,
			LinaCommandErrorAction errorAction, List<String> commands, Long timeoutMs) throws TimeoutException {
		List<LinaCommandResponse> responses = new ArrayList<>();
		for (String command : commands) {
			responses.add(new LinaCommandResponse(SHOW_INTERFACE.equals(command) ? showInterface() : "ERROR: % Invalid input detected"));
		}
		return responses;
	}

	private String showInterface() {
		try {
			long now = System.currentTimeMillis();
			if (lastTime < 0) {
				String uptime = new String(Files.readAllBytes(Paths.get("/proc/uptime"))).split(" ")[0];
				lastTime = now - (long) (Double.parseDouble(uptime) * 1000);
			}
			double seconds = Math.max(now - lastTime, 1) / 1000.0;
			Map<String, long[]> counters = new HashMap<>();
			StringBuilder out = new StringBuilder();
			for (String line : Files.readAllLines(Paths.get("/proc/net/dev"))) {
				int colon = line.indexOf(':');
				// the two header lines have no colon
				if (colon < 0)
					continue;
				String name = line.substring(0, colon).trim();
				String[] f = line.substring(colon + 1).trim().split("\\s+");
				long[] count = { Long.parseLong(f[0]), Long.parseLong(f[1]), Long.parseLong(f[8]), Long.parseLong(f[9]) };
				long[] last = lastCounters.getOrDefault(name, new long[4]);
				long[] rate = new long[4];
				for (int i = 0; i < 4; i++) {
					// counters that went back (interface reset) count as no traffic
					rate[i] = Math.round(Math.max(count[i] - last[i], 0) / seconds);
				}
				counters.put(name, count);
				out.append("Interface ").append(name).append('\n')
					.append("        5 minute input rate ").append(rate[1]).append(" pkts/sec,  ").append(rate[0]).append(" bytes/sec\n")
					.append("        5 minute output rate ").append(rate[3]).append(" pkts/sec,  ").append(rate[2]).append(" bytes/sec\n");
			}
			lastCounters = counters;
			lastTime = now;
			return out.toString();
		} catch (IOException e) {
			return "ERROR: % " + e;
		}
	}
}
