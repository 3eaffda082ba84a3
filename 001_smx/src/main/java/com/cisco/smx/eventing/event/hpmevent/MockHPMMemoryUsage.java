package com.cisco.smx.eventing.event.hpmevent;

import java.util.Random;

/**
 * This class mocks the Memory usage functionality
 *
 * 
 * 
 */
public class MockHPMMemoryUsage extends HPMMemoryUsage {

	/* (non-Javadoc)
	 * @see com.cisco.smx.eventing.event.hpmevent.HPMMemoryUsage#readMemoryUsageFromFile()
	 */
	@Override
	public Integer readMemoryUsageFromFile() {
		Random rand = new Random();
		// Random value from 1 to 100 in place of reading the file.
		int n = rand.nextInt(100) + 1;
		return n;
	}
}
