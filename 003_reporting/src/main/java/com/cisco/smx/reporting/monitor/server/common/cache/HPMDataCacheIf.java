package com.cisco.smx.reporting.monitor.server.common.cache;

import net.sf.ehcache.Cache;

/**
 * Shared by the three cache wrappers: each wraps one Ehcache cache.
 */
public interface HPMDataCacheIf {

	void setCache(Cache cache);

	void clearAll();
}
