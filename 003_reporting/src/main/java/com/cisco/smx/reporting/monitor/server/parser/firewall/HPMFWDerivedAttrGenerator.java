/*
 * Computes derived firewall attributes for one poll from values already in the data-processing
 * cache and returns them in a new map keyed by attribute name. For each requested key, one of
 * three things happens. It sums throughput and dropped packets over the cached interface table, or
 * it sets a device health status, or it compares the cached config-modified value with the one
 * held by the device's last GUI health object. Unrecognised keys add no entry, and the table-based
 * keys add none when the interface table is not cached.
 */
package com.cisco.smx.reporting.monitor.server.parser.firewall;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.data.processor.HPMDerviedAttrGeneratorIf;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCacheManager;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataProcessingCache;
import com.cisco.smx.reporting.monitor.shared.HPMServerUtil;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;
import com.cisco.smx.reporting.monitor.shared.data.RYGStatus;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWHealthData;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWIFTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class HPMFWDerivedAttrGenerator implements HPMDerviedAttrGeneratorIf
{
	private final Class<HPMFWDerivedAttrGenerator> clazz = HPMFWDerivedAttrGenerator.class;

	public static int count =0;
	
	/* (non-Javadoc)
	 * @see com.cisco.smx.reporting.monitor.data.processor.HPMDerviedAttrGeneratorIf#generateDerivedAttrs(java.lang.String, java.util.Collection)
	 */
	@Override
	public HashMap<String, Serializable> generateDerivedAttrs(String cacheKeyPrefix, Collection<String> remainingDerAttrkeyList)
	{
		HashMap<String,Serializable> map = new HashMap<String,Serializable>();

		HPMDataProcessingCache cache = HPMDataCacheManager.getInstance().getDataProcessingCache();
		// The device id, derived from the poll prefix, is used only to look up the last health
		// object for the config check.
		long deviceId = HPMServerUtil.getDeviceIDFromPollPrefix(cacheKeyPrefix);
		// Keys are matched ignoring case, but results are stored under the upper-case names.
		for(String key : remainingDerAttrkeyList)
		{
			// throughput and dropped packets are summed over all rows of the interface table
			if(key.equalsIgnoreCase("FW_THROUGHPUT") ||key.equalsIgnoreCase("FW_DROPPED_PKTS")){
				// Either key fills both entries, so if both are requested the sums are computed
				// twice with the same result.
				ArrayList<HashMap<String,Serializable>> table = (ArrayList<HashMap<String, Serializable>>) cache.readSingleAttr(cacheKeyPrefix, "FW_IF_TABLE");

				if(table == null)
				{
					continue;
				}

				long totalThroughput = 0;
				long totalDroppedPkt = 0;
				for(HashMap<String, Serializable> row : table)
				{
					// Each row must hold Long values under both column names, or unboxing throws
					// NullPointerException. An empty table gives sums of 0.
					Long tpt = (Long) row.get("FW_IF_THROUGHPUT");
					totalThroughput += tpt;
					Long drpPkts = (Long) row.get("FW_IF_DROPPED_PKTS");
					totalDroppedPkt += drpPkts;
				}
				map.put("FW_THROUGHPUT", new Long(totalThroughput));
				map.put("FW_DROPPED_PKTS", new Long(totalDroppedPkt));
			}
			else if(key.equalsIgnoreCase("DEV_HEALTH"))
			{
				Integer cpuUsage = (Integer) cache.readSingleAttr(cacheKeyPrefix, "CPU_USAGE");
				Integer memUsage = (Integer) cache.readSingleAttr(cacheKeyPrefix, "MEM_USAGE");

				ArrayList<HashMap<String,Serializable>> table = (ArrayList<HashMap<String, Serializable>>) cache.readSingleAttr(cacheKeyPrefix, "FW_IF_TABLE");

				if(table == null)
				{
					LogUtil.error(clazz, "Interface Table is null. Aborting device health status calculation...");
					continue;
				}

				HPMFWIFTable ifTable = new HPMFWIFTable(table);

				// Whenever the interface table is cached, DEV_HEALTH is set to the value of
				// RYGStatus.UNKNOWN.
				RYGStatus devHealth = RYGStatus.UNKNOWN;
				map.put("DEV_HEALTH", devHealth.value());
			}
			else if(key.equalsIgnoreCase("FW_CONFIG_MODIFIED"))
			{
				boolean configModified = false;
				
				// The GUI cache's health object carries the config-modified value that
				// HPMFWValueObjectCreator stored in it, and that value serves as the previous
				// value here.
				HPMFWHealthData  health = (HPMFWHealthData) HPMDataCacheManager.getInstance().getGuiValueObjectCache().getValueObject(deviceId,HPMValueObjectKeys.ASA_HEALTH);

				Long configModValue = (Long) cache.readSingleAttr(cacheKeyPrefix, "FW_CONFIG_MODIFIED_VALUE");
				
				// no cached value object or no current value means nothing to compare against
				if(health != null && configModValue != null)
				{
					long prevConfModifiedValue = health.getConfigModValue();

					//check prev value of config mod value from value object cache to current config mod value, if diff its changed
					if(prevConfModifiedValue  !=  configModValue.longValue()){
						configModified = true;
					}
				}

				// The result is stored as a Boolean. For example, a previous value of 17 and a
				// cached 18 give true, while a missing health object or a missing current value
				// gives false.
				map.put("FW_CONFIG_MODIFIED", configModified);
			}
		}
		return map;
	}
}
