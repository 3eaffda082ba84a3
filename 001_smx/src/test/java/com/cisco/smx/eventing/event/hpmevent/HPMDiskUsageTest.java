/*
 * Feeds a fixed df listing to parseDfOutput and checks the summed total, available and used sizes
 * in GB. One filesystem is given with 3221225472 blocks, a count above the int range.
 */
package com.cisco.smx.eventing.event.hpmevent;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Map;

import org.junit.Test;

public class HPMDiskUsageTest {

	@Test
	public void sumsTotalAndAvailableInGbIncludingAFilesystemOfThreeTiB() throws Exception {
		String df = "Filesystem     1024-blocks       Used  Available Capacity Mounted on\n"
				+ "/dev/sda1         10485760    4194304    6291456      40% /\n"
				+ "/dev/sdb1       3221225472 1073741824 2147483648      34% /data\n";
		Map<String, Long> usage = new HPMDiskUsage().parseDfOutput(new BufferedReader(new StringReader(df)));
		// 10 GB + 3072 GB, of which 6 GB + 2048 GB are available
		assertEquals(Long.valueOf(3082), usage.get("total"));
		assertEquals(Long.valueOf(2054), usage.get("available"));
		// Used is total minus available: 3082 - 2054 = 1028. This matches the Used column, 4 GB +
		// 1024 GB.
		assertEquals(Long.valueOf(1028), usage.get("used"));
	}
}
