package com.cisco.smx.reporting.monitor.server.common.cache;

import com.cisco.smx.reporting.monitor.shared.data.HPMDataIf;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;

import java.util.Collection;
import java.util.HashMap;

/**
 * The GUI value object cache: the newest value object per device and key.
 */
public interface HPMGuiValueObjectCacheIf extends HPMDataCacheIf {

	boolean cacheValueObject(HPMDataIf data);

	HPMDataIf getValueObject(long deviceID, HPMValueObjectKeys valueObjectKey);

	HPMDataIf getValueObjectAfter(long deviceID, HPMValueObjectKeys valueObjectKey, long timeStamp);

	HashMap<Long, HPMDataIf> getValueObjects(Collection<Long> deviceIDList, HPMValueObjectKeys valueObjectKey);

	HashMap<Long, HPMDataIf> getValueObjectsAfter(Collection<Long> deviceIDList, HPMValueObjectKeys valueObjectKey, long timeStamp);

	Collection<HPMDataIf> getAllValueObjects(long deviceID);
}
