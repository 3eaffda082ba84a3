package com.cisco.smx.eventing.event.hpmevent;

import java.util.Random;

/**
 * This class mocks the events per second reading functionality
 *
 *
 */
public class MockHPMEventsPerSec extends HPMEventsPerSec {

	/* (non-Javadoc)
	 * @see com.cisco.smx.eventing.event.hpmevent.HPMEventsPerSec#readEventsPerSec()
	 */
	@Override
	public long readEventsPerSec() {
		Random rand = new Random();
		// Random value from 1 to 100; previousTime is never updated.
		int n = rand.nextInt(100) + 1;
		return n;
	}
}
