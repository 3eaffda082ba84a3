package com.cisco.smx.eventing.event.fields.cache;

import java.util.Iterator;
import java.util.Map;

/**
 * A cache behind naming translators, held by an EventIdFieldCacheManagerBase.
 */
public interface EventIdFieldCache {
	String getName();

	/**
	 * A lazy cache loads on first use instead of at start-up.
	 */
	boolean isLazy();

	/**
	 * Called by the manager to drop the cached data.
	 */
	void cleanUpCache();

	/**
	 * Failure is a checked LoadCacheException the caller must handle.
	 */
	void loadCache() throws LoadCacheException;

	Iterator<Map.Entry<CompositeKeyValue, Object>> getAllMapEntries(String translatorName) throws LoadCacheException;

	boolean hasReverseMap(String translatorName);
}
