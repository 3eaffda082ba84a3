/*
 * Splits the command sets that the inventory manager returns for an OS type, software version and
 * VPN monitor type into two lists of command IDs, and caches both in a process-wide singleton.
 * Command sets with a poll skip value of zero go into the regular list and all others go into the
 * lazy list. A cache miss on either getter builds and stores both lists under the same key, so a
 * later call to the other getter for that key is a cache hit.
 */
package com.cisco.smx.reporting.monitor.server.datacollection;

import com.cisco.smx.reporting.monitor.server.common.xml.HpmInventoryManager;
import com.cisco.smx.reporting.monitor.server.common.xml.HpmInventoryManager.HPMCommandSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HPMCommandCache {
	/**
	 * Created eagerly when the class loads, so the inventory manager lookup in the constructor
	 * runs at that point.
	 */
	private static HPMCommandCache _instance = new HPMCommandCache();
	
	private HpmInventoryManager inventoryManager = null;
	/**
	 * Both maps use the same key string, and callers receive the stored list itself rather than a
	 * copy.
	 */
	private ConcurrentHashMap<String, List<Integer>> deviceVersionCommandMap = null;
	private ConcurrentHashMap<String, List<Integer>> deviceVersionLazyCommandMap = null;
	
	private HPMCommandCache(){
		inventoryManager = HpmInventoryManager.getInstance();
		deviceVersionCommandMap = new ConcurrentHashMap<String, List<Integer>>();
		deviceVersionLazyCommandMap = new ConcurrentHashMap<String, List<Integer>>();
	}
	
	public static HPMCommandCache getInstance(){
		return _instance;
	}
	public List<Integer> getCommandListFor(int osType, String version, int vpnMonitorType){
		// A null version returns a new empty list and stores nothing in either map.
		if(version == null)
			return new ArrayList<Integer>();
		
		// For example, OS type 6, version "7.2(0)" and monitor type 0 give the key "6_7.2(0)_0".
		String key = osType + "_" + version + "_" + vpnMonitorType;
		// containsKey and get are separate calls, so two threads that miss at the same time each
		// build lists, and the later put replaces the earlier one.
		if(deviceVersionCommandMap.containsKey(key)){
			return deviceVersionCommandMap.get(key);
		}
		
		Collection<HPMCommandSet> commandSetList = inventoryManager.getCommandSetList(osType, version, vpnMonitorType);
		
		
		List<Integer> commandList = new ArrayList<Integer>();
		List<Integer> lazyCommandList = new ArrayList<Integer>();
		
		// If the inventory manager returns null, two empty lists are still cached, so later calls
		// for this key return empty without asking the inventory manager again.
		if(commandSetList != null){
			Iterator<HPMCommandSet> commandSetListIter = commandSetList.iterator();
			
			while(commandSetListIter.hasNext()){
				HPMCommandSet commandSet = commandSetListIter.next();
				
				int commandId = commandSet.getCommandID(version);
				
								
				if(commandSet.getPollSkipValue() == 0){
					commandList.add(commandId);
				}else{
					lazyCommandList.add(commandId);
				}
			}
		}
		
		// Both maps are filled together so that the lazy getter can answer this key from cache.
		deviceVersionCommandMap.put(key, commandList);
		deviceVersionLazyCommandMap.put(key, lazyCommandList);
		
		return commandList;
	}
	
/**
 * Mirrors getCommandListFor and fills both maps the same way, but returns the lazy list.
 */
public List<Integer> getLazyCommandListFor(int osType, String version, int vpnMonitorType){
		
		if(version == null)
			return new ArrayList<Integer>();
		
		String key = osType + "_" + version + "_" + vpnMonitorType;
		if(deviceVersionLazyCommandMap.containsKey(key)){
			return deviceVersionLazyCommandMap.get(key);
		}
		
		Collection<HPMCommandSet> commandSetList = inventoryManager.getCommandSetList(osType, version, vpnMonitorType);
		
		
		
		List<Integer> commandList = new ArrayList<Integer>();
		List<Integer> lazyCommandList = new ArrayList<Integer>();
		
		if(commandSetList != null){
			Iterator<HPMCommandSet> commandSetListIter = commandSetList.iterator();
			
			while(commandSetListIter.hasNext()){
				HPMCommandSet commandSet = commandSetListIter.next();
				
				int commandId = commandSet.getCommandID(version);
				
								
				if(commandSet.getPollSkipValue() == 0){
					commandList.add(commandId);
				}else{
					lazyCommandList.add(commandId);
				}
			}
		 }
		
		deviceVersionCommandMap.put(key, commandList);
		deviceVersionLazyCommandMap.put(key, lazyCommandList);
		
		return lazyCommandList;
	}
}
