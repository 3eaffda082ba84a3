package com.cisco.smx.reporting.monitor.server.datacollection;

import java.util.List;

import model.Model;

public interface DeviceMonitorCallbackInterface {
	
	/**
	 * The numeric state is stored but never read; callers compare the enum constants themselves.
	 */
	enum DEVICE_COMMAND_STATES {
		AUTHENTICATION_ERROR(0), COMMAND_COMPLETE(1);
		
		@SuppressWarnings("unused")
		private int state;
		DEVICE_COMMAND_STATES(int state){
			this.state = state;
		}
	}

	/**
	 * Reports the state a command reached for the given device.
	 */
	void handleDeviceCommandState(Model.Device device, int commandID, DEVICE_COMMAND_STATES state);
	
	/**
	 * Returns same timestamp for all commands that are part of a device's poll cycle
	 */
	long getCurrentPollTimeStampFor(Model.Device device);
	
	/**
	 * Returns the command IDs polled for the device in the current cycle.
	 */
	public List<Integer> getCommandListFor(Model.Device device);
}
