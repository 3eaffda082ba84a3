package com.cisco.smx.reporting.monitor.server.common.cache;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.common.DeviceInventory;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.server.common.xml.HpmInventoryManager;

import java.io.Serializable;
import java.util.Collection;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * This is the Cache used MDC processors to persist data of
 * the device poll as it progresses.
 */
public class HPMDataCollectionCache implements HPMDataCacheIf {
	
	
	/**
	 * Same name the manager passes to getCache for this cache.
	 */
	public static final String DATA_COLLECTION_CACHE = "dataCollectionCache";
	
	private Cache cache = null;	
	private  Class<HPMDataCollectionCache> clazz = HPMDataCollectionCache.class;
	
	// Fixed OS type and version used to look up the command list
	private int OSTYPE_ASA = 6;
	private String OS_VER_ASA = "7.2(0)";
	
	protected HPMDataCollectionCache() {
		
	}
	

	/**
	 * The key is "prefix_commandID", or the bare commandID when the prefix is null; the read and
	 * remove methods must build keys the same way.
	 */
	public void writeCommandReponse(String pollKeyPrefix, String commandID, String value) {
		String key = commandID;
		
		if( pollKeyPrefix != null )
			key = pollKeyPrefix + "_" + commandID;		
		
		Element element = new Element(key, value);
		// Quiet put: the entry's statistics are not updated and no cache listeners are notified.
		cache.putQuiet(element );
	}
	
	public String readCommandResponse(String pollKeyPrefix, String commandID) {
		String key = commandID;
		
		if( pollKeyPrefix != null )
			key = pollKeyPrefix + "_" + commandID;		
		
		Element element = cache.getQuiet(key);	
		
		if (element == null) {
			// A missing entry is logged as an error and null is returned.
			LogUtil.error(clazz, "Resonse not available for command ID " + key);
			return null;
		}
		
		// Throws ClassCastException if an object stored by writeObjResponse sits under this key.
		String val = (String)element.getObjectValue();
		return val;
	}
	
	public void remove(String pollKeyPrefix, String commandKey) {
		String key = commandKey;
		if( pollKeyPrefix != null )
			key = pollKeyPrefix + "_" + commandKey;
			
		cache.removeQuiet(key);
	}

	public void writeObjResponse(String pollKeyPrefix, String commandID, Serializable value) {
		String key = commandID;
		
		if( pollKeyPrefix != null )
			key = pollKeyPrefix + "_" + commandID;		
		
		Element element = new Element(key, value);
		cache.putQuiet(element );
	}

	public Object readObjResponse(String pollKeyPrefix, String commandID) {
		String key = commandID;
		
		if( pollKeyPrefix != null )
			key = pollKeyPrefix + "_" + commandID;
		
		Element element = cache.getQuiet(key);		
		if (element == null) {
			return null;
		}	
		
		return element.getObjectValue();
	}
	
	
	/**
	 * When a poll has completed this should be called to remove current
	 * poll cache entries
	 * 
	 * NOTE this calls the device inventory to get the device information
	 * 
	 * @param collectionObj
	 */
	public void removeCurrentPollEntries(HPMDataCollectionObj collectionObj) {
		//NOTE this device object could be null, e.g. a device can be deleted while
		//collection is in progress
		DeviceInventory.getInstance().getDeviceByDeviceId(collectionObj.getDeviceID());	
		
		Collection<HpmInventoryManager.HPMCommand> commandList = HpmInventoryManager.getInstance().getCommandList(OSTYPE_ASA, OS_VER_ASA, collectionObj.getVpnConfigType());
		
		
		
		 for (HpmInventoryManager.HPMCommand cmd : commandList) {
			 // Same key format as writeCommandReponse with a non-null prefix.
			 String key = collectionObj.getPollKey() +"_"+ cmd.getId();
			 
			 cache.removeQuiet(key);
		}
	}

	/**
	 * @param cache the cache to set
	 */
	public void setCache(Cache cache) {
		this.cache = cache;
	}

	/**
	 * @return the cache
	 */
	public Cache getCache() {
		return cache;
	}


	/**
	 * Empties the whole cache, covering every poll.
	 */
	public void clearAll() {
		cache.removeAll();
	}	
	
}
