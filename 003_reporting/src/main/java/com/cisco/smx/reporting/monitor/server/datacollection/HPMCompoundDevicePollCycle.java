/*
 * Tracks one poll cycle of a compound device by creating an HPMDevicePollCycle for each
 * sub-device, all sharing the cycle's timestamp and command list. getNextSubDevicePollCycle moves
 * sub-cycles one at a time from a pending queue into an under-process map keyed by device UID, and
 * markContextExecuted removes them from that map. The cycle counts as complete once both
 * collections are empty. The methods that touch the collections are synchronized because the
 * under-process map is a plain HashMap.
 */
package com.cisco.smx.reporting.monitor.server.datacollection;

import com.cisco.smx.reporting.monitor.common.CompoundDevice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import model.Model;

public class HPMCompoundDevicePollCycle {
	private CompoundDevice device;
	
	private long pollTimeStamp;
	
	private Queue<HPMDevicePollCycle> contextsToBeProcessed;
	
	private HashMap<Long, HPMDevicePollCycle> contextUnderProcess;
	
	public HPMCompoundDevicePollCycle(CompoundDevice device, long timestamp, List<Integer> commandList){
		this.device = device;
		this.pollTimeStamp = timestamp;
		List<Model.Device> subDevices = device.getSubDevices();
		// With a null or empty sub-device list, both collections stay null, and
		// isPollCycleForContextComplete returns true at once.
		if(subDevices != null && subDevices.size() > 0){
			
			contextsToBeProcessed = new ConcurrentLinkedQueue<HPMDevicePollCycle>();
			
			contextUnderProcess = new HashMap<Long, HPMDevicePollCycle>();
			
			Iterator<Model.Device> subDevicesIterator = subDevices.iterator();
			
			while(subDevicesIterator.hasNext()){
				Model.Device subDevice = subDevicesIterator.next();
				
				HPMDevicePollCycle subDevicePollCycle = new HPMDevicePollCycle(subDevice,timestamp, commandList);
				
				contextsToBeProcessed.add(subDevicePollCycle);
			}
		}
	}

	public long getPollTimeStamp() {
		return pollTimeStamp;
	}
	
	public CompoundDevice getCompoundDevice(){
		return device;
	}
	
	/**
	 * Returns null when the queue was never created or no sub-cycle is left pending.
	 */
	public synchronized HPMDevicePollCycle getNextSubDevicePollCycle(){
		
		if(contextsToBeProcessed == null)
			return null;
		HPMDevicePollCycle subDevicePollCycle = contextsToBeProcessed.poll();
		
		if(subDevicePollCycle != null)
			contextUnderProcess.put(subDevicePollCycle.getDevice().getUid(), subDevicePollCycle);
		return subDevicePollCycle;
	}
	
	public synchronized HPMDevicePollCycle getUnderProcessDevicePollCycle(Long deviceId){
		if(contextUnderProcess == null)
			return null;
		return contextUnderProcess.get(deviceId);
	}
	
	
	/**
	 * A null or unknown ID leaves the state unchanged.
	 */
	public synchronized void markContextExecuted(Long deviceId){
		if(deviceId == null)
			return;
		if(contextUnderProcess != null)
			contextUnderProcess.remove(deviceId);
	}

	
	
	public synchronized boolean isPollCycleForContextComplete(){
		if(contextUnderProcess == null && contextsToBeProcessed == null)
			return true;
		
		return (contextUnderProcess.isEmpty() && contextsToBeProcessed.isEmpty());
	}
	
	
	public static void main(String[] args) {
	}
	
	
}
