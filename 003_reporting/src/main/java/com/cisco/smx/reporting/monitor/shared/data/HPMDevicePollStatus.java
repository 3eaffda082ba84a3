/*
 * A poll-status record whose key is always DEVICE_POLL_STATUS. It adds the polled command, a
 * status, an in-progress flag and error text on top of the HPMData identity, and none of these
 * extras take part in equals or hashCode.
 */
package com.cisco.smx.reporting.monitor.shared.data;

public class HPMDevicePollStatus extends HPMData {
	
	private PollStatus status;
	
	private String polledCommand;
	
	/**
	 * Starts true; only setPollingInProgress changes it.
	 */
	private boolean pollingInProgress = true;
	
	/**
	 * The "Connected" default survives only with the four-argument constructor; the five-argument
	 * one replaces it, even with null.
	 */
	private String errorDetails = "Connected";
	
	private static final long serialVersionUID = 1L;

	public HPMDevicePollStatus(long devID, long pollTimeStamp,PollStatus status, String command, String errorDetails) {
		
		super(devID, pollTimeStamp, HPMValueObjectKeys.DEVICE_POLL_STATUS);
		
		this.status = status;
		
		this.polledCommand = command;
		
		this.errorDetails = errorDetails;
	}
	
	public HPMDevicePollStatus(long devID, long pollTimeStamp,PollStatus status, String command) {
		
		super(devID, pollTimeStamp, HPMValueObjectKeys.DEVICE_POLL_STATUS);
		
		this.status = status;
		
		this.polledCommand = command;
		
	}
	
	public void setStatus(PollStatus status){
		
		this.status = status;
	}

	public PollStatus getStatus() {
		
		return status;
	}

	public void setCommand(String command) {
		
		this.polledCommand = command;
	}

	public String getPolledCommand() {
		
		return polledCommand;
	}
	
	public String getStatusString() {
		
		// Throws NullPointerException if status was never set or was set to null.
		return status.toString();
	}
	
	public void setPollingInProgress(boolean pollingInProgress) {
		
		this.pollingInProgress = pollingInProgress;
	}

	public boolean isPollingInProgress() {
		
		return pollingInProgress;
	}
	
	public void setErrorDetails(String errorDetails) {
		
		this.errorDetails = errorDetails;
	}

	public String getErrorDetails() {
		
		return errorDetails;
	}
	
	@Override
	public String toString() {
		
		// Reads the base fields through getters because they are private in HPMData.
		return "HPMDevicePollStatus [getDeviceID()=" + getDeviceID() + ", getKey()=" + getKey() + ", getPollTimeStamp()=" + getPollTimeStamp() + ", polledCommand="
				+ polledCommand + ", status=" + status + ", errorDetails=" + errorDetails + ", pollingInProgress=" + pollingInProgress + "]";
	}
	
}
