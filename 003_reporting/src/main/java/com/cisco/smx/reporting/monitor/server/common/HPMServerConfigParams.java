/*
 * Names the keys looked up in the merged HPM settings; HPMServerConfigProperties implements this
 * interface so it can use the constants unqualified, and callers pass them to its
 * getConfigProperty, which returns the raw string or null when a key is absent.
 */
package com.cisco.smx.reporting.monitor.server.common;

public interface HPMServerConfigParams 
{
	public static final String HPM_ENABLE = "hpm.enable";

	/**
	 * The three cache groups (data collection, data processing, GUI value objects) share the same
	 * five suffixes and differ only in the middle part of the key, so a mistyped key leaves just
	 * that one cache setting unresolved.
	 */
	public static final String HPM_DATA_COLLECTION_CACHE_MAX_ELE_IN_MEM = "hpm.dataCollectionCache.maxElementsInMemory";
	public static final String HPM_DATA_COLLECTION_CACHE_MAX_ELE_IN_DISK = "hpm.dataCollectionCache.maxElementsOnDisk";
	public static final String HPM_DATA_COLLECTION_CACHE_ETERNAL = "hpm.dataCollectionCache.eternal";
	public static final String HPM_DATA_COLLECTION_CACHE_OVERFLOW_TO_DISK = "hpm.dataCollectionCache.overflowToDisk";
	public static final String HPM_DATA_COLLECTION_CACHE_DISK_PERSISTENT = "hpm.dataCollectionCache.diskPersistent";
	
	public static final String HPM_DATA_PROCESSING_CACHE_MAX_ELE_IN_MEM = "hpm.dataProcessingCache.maxElementsInMemory";
	public static final String HPM_DATA_PROCESSING_CACHE_MAX_ELE_IN_DISK = "hpm.dataProcessingCache.maxElementsOnDisk";
	public static final String HPM_DATA_PROCESSING_CACHE_ETERNAL = "hpm.dataProcessingCache.eternal";
	public static final String HPM_DATA_PROCESSING_CACHE_OVERFLOW_TO_DISK = "hpm.dataProcessingCache.overflowToDisk";
	public static final String HPM_DATA_PROCESSING_CACHE_DISK_PERSISTENT = "hpm.dataProcessingCache.diskPersistent";
	
	public static final String HPM_GUI_CACHE_MAX_ELE_IN_MEM = "hpm.guiValueObjectCache.maxElementsInMemory";
	public static final String HPM_GUI_CACHE_MAX_ELE_IN_DISK = "hpm.guiValueObjectCache.maxElementsOnDisk";
	public static final String HPM_GUI_CACHE_ETERNAL = "hpm.guiValueObjectCache.eternal";
	public static final String HPM_GUI_CACHE_OVERFLOW_TO_DISK = "hpm.guiValueObjectCache.overflowToDisk";
	public static final String HPM_GUI_CACHE_DISK_PERSISTENT = "hpm.guiValueObjectCache.diskPersistent";
	
	/**
	 * Like every key here it is read back as a string, and any conversion to a number is up to the
	 * caller.
	 */
	public static final String HPM_VPN_RA_TOP_X_USERS = "hpm.vpn.ra.topXUsers";
}
