package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.eventing.event.QueryRecord;

/**
 * Receives the records a partition search finds.
 */
public interface RecordHandler {

	/**
	 * Asked before each unfiltered hit is decoded.
	 * 
	 * @return false to skip the hit
	 */
	boolean countHit();

	/**
	 * @return false to stop the search
	 */
	boolean processRecord(QueryRecord record);
}
