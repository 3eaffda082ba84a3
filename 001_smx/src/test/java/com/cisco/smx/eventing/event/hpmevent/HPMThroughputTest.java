/*
 * Feeds show-interface output lines to parseShowInterfaceLinaCommand and checks the per-interface
 * byte rates it returns.
 */
package com.cisco.smx.eventing.event.hpmevent;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HPMThroughputTest {

	@Test
	public void sumsFiveMinuteOutputBytesPerInterfaceAndIgnoresOtherRates() {
		Map<String, Long> expected = new HashMap<String, Long>();
		expected.put("GigabitEthernet0/0", 250L);
		expected.put("Management0/0", 300L);
		// Only 5 minute output rates count, summed under the interface named on the preceding
		// Interface line. GigabitEthernet0/0 gets 200 + 50 = 250 while its 900 and 700 lines are
		// ignored, and Management0/0 gets 300.
		assertEquals(expected, new HPMThroughput().parseShowInterfaceLinaCommand(Arrays.asList(
				"Interface GigabitEthernet0/0 \"outside\", is up, line protocol is up",
				"        1 minute output rate 9 pkts/sec,  900 bytes/sec",
				"        5 minute input rate 7 pkts/sec,  700 bytes/sec",
				"        5 minute output rate 2 pkts/sec,  200 bytes/sec",
				"        5 minute output rate 1 pkts/sec,  50 bytes/sec",
				"Interface Management0/0 \"diagnostic\", is up, line protocol is up",
				"        1 minute output rate 1 pkts/sec,  100 bytes/sec",
				"        5 minute output rate 3 pkts/sec,  300 bytes/sec")));
	}
}
