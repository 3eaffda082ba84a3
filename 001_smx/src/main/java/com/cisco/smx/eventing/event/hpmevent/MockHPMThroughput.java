package com.cisco.smx.eventing.event.hpmevent;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides the mock Data for show interface lina command.
 *
 *
 */
public class MockHPMThroughput extends HPMThroughput {
	/**
	 * This provides the throughputMap which mocks Interface name and its
	 * respective Device Value.
	 */
	/* (non-Javadoc)
	 * @see com.cisco.smx.eventing.event.hpmevent.HPMThroughput#getThroughPutEventFieldMap()
	 */
	@Override
	public Map<String, Long> getThroughPutEventFieldMap() {
		// Fixed values; no lina command is sent, so the timeout property and the parser are never
		// used.
		Map<String, Long> throughputMap = new HashMap<String, Long>();
		throughputMap.put("GigabitEthernet1/2", 11L);
		throughputMap.put("GigabitEthernet1/1", 16L);
		throughputMap.put("diagnostic", 20L);
		return throughputMap;
	}
}
