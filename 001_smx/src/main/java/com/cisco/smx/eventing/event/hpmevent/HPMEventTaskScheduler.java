package com.cisco.smx.eventing.event.hpmevent;

import com.cisco.smx.common.util.LogUtil;

import java.util.Timer;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Schedules the creation of HPMEventTask in the event system.
 *
 * The interval can be configured with the system property HPM_EVENT_TIMER.
 *
 */
public class HPMEventTaskScheduler {

	/** Default HPM event timer in milliseconds. **/
	private static final int DEFAULT_TIMER = 60 * 1000;

	/** The periodic task that writes HPM events to the shared buffer. */
	@Autowired
	HPMEventTask hpmEventTask;

	/** The HPM eventTimer. */
	private Timer hpmEventTimer;

	/**
	 * For the given interval "HPM_EVENT_TIMER" is been defined
	 * and for the tasks it is the EventTask
	 */
	public void scheduleHPMEventTask() {

		LogUtil.info(getClass().getName(), "HPMEventTaskScheduler.scheduleHPMEventTask() - Starts");
		// Instantiate the timer for running the periodic task. By default we will write to event engine every minute
		hpmEventTimer = new Timer("HPMEventTask");

		int eventTimerInMilliseconds = DEFAULT_TIMER;
		// A missing or non-integer property leaves the one-minute default in place.
		if (null != System.getProperty("HPM_EVENT_TIMER")) {
			try {
				eventTimerInMilliseconds = Integer.parseInt(System.getProperty("HPM_EVENT_TIMER"));
			} catch (NumberFormatException e) {
				LogUtil.warn(getClass().getName(), "HPM_EVENT_TIMER property is not a valid integer");
			}
		}
		// First run is immediate; Timer.schedule throws IllegalArgumentException for a period of
		// zero or less.
		hpmEventTimer.schedule(hpmEventTask, 0, eventTimerInMilliseconds);
		LogUtil.info(getClass().getName(), "HPMEventTaskScheduler.scheduleHPMEventTask() - Ends");
	}

	/**
	 * Cancels the HPM event timer
	 */
	public void setStop() {
		// Safe to call before scheduling; a cancelled Timer cannot be scheduled again.
		if (hpmEventTimer != null)
			hpmEventTimer.cancel();

	}
}
