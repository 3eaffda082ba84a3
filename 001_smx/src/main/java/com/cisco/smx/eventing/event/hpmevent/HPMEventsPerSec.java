package com.cisco.smx.eventing.event.hpmevent;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.stats.EvSystemStatistics;

import java.util.Date;

/**
 * This class reads the Internal EPS/sec.
 *
 *
 */
public class HPMEventsPerSec extends HPMEventField {

	/** The name of Events Per Sec field. */
	private static final String EVENTS_PER_SEC_FIELD_NAME = "Events_Per_Sec";
	
	/**
	 * Start of the current measuring window, reset on every read.
	 */
	private long previousTime;


	@Override
	public String getFieldName() {
		return EVENTS_PER_SEC_FIELD_NAME;
	}
	
	public HPMEventsPerSec ()
	{
		super();
		previousTime = new Date().getTime();
	}

	@Override
	protected Integer fetchFieldValue() {
		// The long is narrowed to int without a range check.
		return (int) readEventsPerSec();
	}

	/**
	 * Calculates EPS/sec
	 *
	 */
	protected long readEventsPerSec() {
		long now = new Date().getTime();
		long duration = now - previousTime;
		// A zero duration (in milliseconds) would make the division below throw an ArithmeticException.
		long eps = duration== 0 ? 0 :  EvSystemStatistics.getTotalInstEps() * 1000/duration ;		
		previousTime = now;
		LogUtil.debug(HPMEventsPerSec.class,"events per sec:"+ eps);
		return eps;
	}

}
