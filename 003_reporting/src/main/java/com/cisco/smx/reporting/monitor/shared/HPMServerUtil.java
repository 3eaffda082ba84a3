/*
 * Helpers for strings of the form "<deviceId>_<pollTime>": updateKeys puts a prefix on every key
 * of an attribute map, and the two getters split such a prefix back into its numeric parts. Each
 * getter returns null for a null prefix or for a part that is not a number.
 */
package com.cisco.smx.reporting.monitor.shared;

import java.util.HashMap;
import java.util.Map;

public class HPMServerUtil {

	/**
	 * Builds a new map and leaves the input unchanged; for example, prefix "1234_4444" with key
	 * "CPU_USAGE" gives "1234_4444_CPU_USAGE".
	 */
	public static HashMap<String, Object> updateKeys(String keyPrefix, HashMap<String, Object> attributeMap) {
		java.util.HashMap<String,Object> map = new HashMap<String,Object>();
		for(Map.Entry<String, Object> entry: attributeMap.entrySet()){
			map.put(keyPrefix+"_"+entry.getKey(), entry.getValue());
		}	
		return map;
	}

	public static Long getDeviceIDFromPollPrefix(String pollPrefix) {
		
		if(pollPrefix == null)
			return null;
		
		// Only the first part is read here, so a prefixed key such as "1234_4444_CPU_USAGE" still
		// gives device 1234.
		String [] arr = pollPrefix.split("_");
		
		String devIDStr = arr[0];
		
		Long devID = null;
		
		try{
			devID =  Long.parseLong(devIDStr);
		}catch(Exception ex){
			
		}
		
		return devID;
	}
	public static Long getPollTimeFromPollPrefix(String pollPrefix) {
		
		if(pollPrefix == null)
			return null;
		
		String [] arr = pollPrefix.split("_");
		
		// If the prefix has no underscore, the array has one element and this index throws
		// ArrayIndexOutOfBoundsException outside the try, so the exception reaches the caller.
		String pollTimeStr = arr[1];
		
		Long pollTime = null;
		
		try{
			pollTime =  Long.parseLong(pollTimeStr);
		}catch(Exception ex){
			
		}
		
		return pollTime;
	}

	public static void main(String args[]){

		// Prints 1234 on one line and then 4444 with no newline.
		String pollPrefix = "1234_4444";
		System.out.println(HPMServerUtil.getDeviceIDFromPollPrefix(pollPrefix));
		System.out.print(HPMServerUtil.getPollTimeFromPollPrefix(pollPrefix));

	}

}
