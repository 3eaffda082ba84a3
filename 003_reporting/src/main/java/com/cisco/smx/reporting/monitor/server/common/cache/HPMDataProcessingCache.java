package com.cisco.smx.reporting.monitor.server.common.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * This is the Cache used to cache processed MDC data and other data
 * that's used to process MDC info.
 * 
 * It also keeps intermediate data between data collections
 * of a single device.
 */
public class HPMDataProcessingCache implements HPMDataCacheIf {

	public static final String DATA_PROCESSING_CACHE = "dataProcessingCache";	

	private Cache cache = null;	
	private  Class<HPMDataProcessingCache> clazz = HPMDataProcessingCache.class;	
	
	
	protected HPMDataProcessingCache() {
		
	}

	/**
	 * Method to read cached data
	 * @param pollKeyPrefix
	 * @param key
	 * @return the cached value, or null if none
	 */
	public Object readSingleAttr(String pollKeyPrefix, String key) {
		
		// Unlike the collection cache, a null prefix is not special-cased, so the key becomes
		// "null_key".
		Element element = cache.getQuiet(pollKeyPrefix+ "_" +key);

		if (element == null) {
			return null;
		}	
		
		return element.getObjectValue();
	}
	
	/**
	 * A common caching method to persist Map entry data.
	 * 
	 * @param pollKeyPrefix
	 * @param map
	 */
	public void cacheAttributMap(String pollKeyPrefix, HashMap<String, Serializable> map ) {
	
		// Throws NullPointerException on a null map; an empty map writes nothing.
		for(Map.Entry<String, Serializable> entry : map.entrySet()) {	    	
	    	Element ele = new Element(pollKeyPrefix +"_"+ entry.getKey(),  entry.getValue());
	    	
	    	cache.putQuiet(ele);
	    }
	}
	
	/**
	 * Removes the entries of the given poll for the passed in attribute IDs.
	 * 
	 * @param pollKey
	 * @param collection attribute IDs
	 */
	public void removeCurentPollEntries(String pollKey, Collection<String> collection) {
		// Removes only the listed IDs; other entries of the same poll stay until they expire.
		for( String key : collection ) {
			cache.removeQuiet(pollKey +"_"+ key);
		}		
	}
	
	/**
	 * Nothing here checks the value type; a non-serializable value cannot go to the disk store.
	 */
	public void cacheAttribute(String pollKeyPrefix, String key, Object value) {
		key = pollKeyPrefix +"_"+ key;
		
		Element ele = new Element(key, value);
		cache.putQuiet(ele);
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
	


	public void clearAll() {
		cache.removeAll();
	}

}
