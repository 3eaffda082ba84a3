/*
 * Singleton entry point that turns device add, delete and modify requests into scheduler calls.
 * Add and modify fetch regular and lazy command lists from HPMCommandCache, using a fixed OS type
 * and version and VPN monitor type 0. They schedule the device only when the regular list is
 * non-empty, using the configured active interval and lazy poll skip cycle. shutdown asks the
 * scheduler to stop and waits a bounded time for it to terminate.
 */
package com.cisco.smx.reporting.monitor.server.datacollection;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.common.HPMDeviceSchedulerInterface;
import com.cisco.smx.reporting.monitor.server.common.HPMCommunicationProperties;

import java.util.List;

import model.Model;

public class HPMDataCollectionServer {
	private HPMDeviceSchedulerInterface scheduler = null;
	private HPMCommandCache commandCache = null;
	private static Class<HPMDataCollectionServer> clazz = HPMDataCollectionServer.class;
	private static HPMDataCollectionServer _instance = new HPMDataCollectionServer();
	private HPMDataCollectionServer(){
		scheduler = HPMDeviceScheduler.getHPMDeviceScheduler();
		commandCache = HPMCommandCache.getInstance();
		
		LogUtil.debug(clazz.getName(), "Created instance of HPMDeviceScheduler");
	
		
	}
	
	public static HPMDataCollectionServer getInstance(){
		return _instance;
	}
	
	public void addDevice(Model.Device device) {
		// The first lookup builds and caches both lists, so the lazy lookup on the next line is
		// served from cache.
		List<Integer> commandList = commandCache.getCommandListFor(getOsTypeInt(device), getSWVersion(device), 0);
		List<Integer> lazyCommandList = commandCache.getLazyCommandListFor(getOsTypeInt(device), getSWVersion(device),0);
		// A device with no regular commands is not scheduled, even if its lazy list has entries.
		if(commandList != null && commandList.size() > 0){
			scheduler.scheduleDeviceForCommands(device, commandList,lazyCommandList,HPMCommunicationProperties.getHPMActiveDeviceInterval(), HPMCommunicationProperties.getActiveLazyPollSkipCycle());
			LogUtil.debug(clazz.getName(), "added device " + device.getHostname() +" to scheduler");
		}
		
	}
	// Every device is treated as the same software version
	private String getSWVersion(Model.Device deviceType) {
		return "7.2(0)";
	}


	// Every device is treated as the same OS type
	private int getOsTypeInt(Model.Device deviceType) {
		return 6;
	}
	
	public void deleteDevice(Model.Device device) {
		
		
		scheduler.removeDevice(device.getUid());
		LogUtil.debug(clazz.getName(), "removed device " + device.getHostname() +" from scheduler");
		
	}
	
	public void modifyDevice(Model.Device device){
		// Modify removes the device and schedules it again with freshly looked-up lists. If the
		// regular list is empty, the device is left unscheduled.
		scheduler.removeDevice(device.getUid());

		int vpnMonitorType = 0;

	
		List<Integer> commandList = commandCache.getCommandListFor(getOsTypeInt(device), getSWVersion(device), vpnMonitorType);
		List<Integer> lazyCommandList = commandCache.getLazyCommandListFor(getOsTypeInt(device), getSWVersion(device), vpnMonitorType);
		if(commandList != null && commandList.size() > 0){
			scheduler.scheduleDeviceForCommands(device, commandList,lazyCommandList,HPMCommunicationProperties.getHPMActiveDeviceInterval(), HPMCommunicationProperties.getActiveLazyPollSkipCycle());
		}
		
	
		
		LogUtil.debug(clazz.getName(), "modified device " + device.getHostname() +" in scheduler");
		
	}
	
	
	
	public void shutdown() {
		
		LogUtil.error(clazz, "Start shutdown of DataCollection process");
		int numOfTries = 0;
		try {
			scheduler.shutDown();
			
			// Each pass waits up to 60000 ms on this object's monitor, which wait requires the
			// thread to hold. After two passes, about two minutes, the method moves on whether or
			// not the scheduler has terminated.
			while(!scheduler.isTerminated() && (numOfTries < 2)){
				if(!scheduler.isTerminated()){
					LogUtil.error(clazz, "Waiting for scheduler to terminate");
					synchronized (this) {
						wait(60000);
					}
					numOfTries++;
				}
			}
		} catch (Exception e) {
			// An exception, including an interrupt during wait, ends the waiting early, and the
			// completion message is still logged.
			LogUtil.error(clazz, "Error in shutdown of DataCollection process");
		}
		LogUtil.error(clazz, "Completed shutdown of DataCollection process");
	}
}
