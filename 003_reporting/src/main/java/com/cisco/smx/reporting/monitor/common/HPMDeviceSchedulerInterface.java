package com.cisco.smx.reporting.monitor.common;

import java.util.List;

import model.Model;

/**
 * Interface of a device scheduler that polls devices for commands.
 */
public interface HPMDeviceSchedulerInterface {
	/**
	 * Schedules the device in the scheduler. Readings for the device would be
	 * started by this method.
	 * 
	 * @param device
	 *            the Device which needs to be added to the Scheduler
	 * @param commandList
	 *            the list of tuple id's to be fetched for this device
	 * @param sessionIdList
	 *            the list of session attr id's corresponding to command id's in
	 *            commandList parameter
	 * @param startTimeMillis
	 *            the timestamp (in milli-seconds since epoch time) of start
	 *            time of this poll cycle
	 * @param pollInterval
	 *            the poll interval considered (in seconds) while scheduling
	 */
	public void scheduleDeviceForCommands(Model.Device device,
			List<Integer> commandList, List<Integer> sessionIdList,
			long startTimeMillis, int pollInterval);

	/**
	 * Schedules the compound device in the scheduler. Readings for the
	 * compound device would be started by this method.
	 * 
	 * @param compoundDevice
	 *            the compound device which needs to be added to the Scheduler
	 * @param commandList
	 *            the list of tuple id's to be fetched for this device
	 * @param sessionIdList
	 *            the list of session attr id's corresponding to command id's in
	 *            commandList parameter
	 * @param startTimeMillis
	 *            the timestamp (in milli-seconds since epoch time) of start
	 *            time of this poll cycle
	 * @param pollInterval
	 *            the poll interval considered (in seconds) while scheduling
	 * @param timeoutInMillis
	 *            the time for which we would wait for reading from a compound
	 *            device to complete before giving up on it
	 */
	public void scheduleCompoundDeviceForCommands(Model.Device compoundDevice,
			List<Integer> commandList, List<Integer> sessionIdList,
			long startTimeMillis, int pollInterval, long timeoutInMillis);

	/**
	 * This method is used to stop polling the device during its next or
	 * subsequent scheduled runs.
	 */
	public void removeDevice(long deviceUId);

	/**
	 * This method is used to stop polling the compound device during its next
	 * or subsequent scheduled runs.
	 */
	public void removeCompoundDevice(Model.Device compoundDevice);

	/**
	 * Tells whether the scheduler has terminated.
	 */
	public boolean isTerminated();

	/**
	 * This method is used to cleanly exit all the threads created as part of
	 * execution of the Scheduler
	 */
	public void shutDown();
}
