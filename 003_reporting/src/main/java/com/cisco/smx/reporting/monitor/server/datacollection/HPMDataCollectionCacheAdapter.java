/*
 * Adapts the shared HPMDataCollectionCache to CommunicationCacheInterface as a singleton, passing
 * null as the first argument of every cache call. Each operation fetches the cache from
 * HPMDataCacheManager again while the field is still null, so a cache that was not available at
 * class load is picked up on first use. removeAll has no body and leaves the cache untouched.
 */
package com.cisco.smx.reporting.monitor.server.datacollection;

import com.cisco.smx.reporting.monitor.communication.CommunicationCacheInterface;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCacheManager;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCollectionCache;

import java.io.Serializable;

public class HPMDataCollectionCacheAdapter implements CommunicationCacheInterface {
	private HPMDataCollectionCache dataCollectionCache = null;
	private static HPMDataCollectionCacheAdapter _cacheAdapter = new HPMDataCollectionCacheAdapter();
	private HPMDataCollectionCacheAdapter(){
		dataCollectionCache = HPMDataCacheManager.getInstance().getDataCollectionCache();
	}
	public static HPMDataCollectionCacheAdapter getInstance(){
		return _cacheAdapter;
	}
	@Override
	public void store(String key, Object value) {
		if(dataCollectionCache == null)
			dataCollectionCache = HPMDataCacheManager.getInstance().getDataCollectionCache();
		   // The value is cast to Serializable, so storing an object that is not serializable
		   // throws ClassCastException.
		   dataCollectionCache.writeObjResponse(null, key, (Serializable) value);

	}

	@Override
	public Object retrieve(String key) {
		if(dataCollectionCache == null)
			dataCollectionCache = HPMDataCacheManager.getInstance().getDataCollectionCache();
		return dataCollectionCache.readObjResponse(null, key);
	}

	@Override
	public void remove(String key) {
		if(dataCollectionCache == null)
			dataCollectionCache = HPMDataCacheManager.getInstance().getDataCollectionCache();
		dataCollectionCache.remove(null, key);
	}

	@Override
	public void removeAll() {
		
	}

}
