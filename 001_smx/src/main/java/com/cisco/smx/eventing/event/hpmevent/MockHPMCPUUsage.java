package com.cisco.smx.eventing.event.hpmevent;

import java.util.Random;

/**
 * This class mocks the CPU usage reading functionality
 *
 *
 */
public class MockHPMCPUUsage extends HPMCPUUsage {

	/* (non-Javadoc)
	 * @see com.cisco.smx.eventing.event.hpmevent.HPMCPUUsage#readCPUUsageFromFile()
	 */
	@Override
	public Integer readCPUUsageFromFile() {
		Random rand = new Random();
		// Random value from 1 to 100 in place of reading the file.
		int n = rand.nextInt(100) + 1;
		return n;
	}
}
