/*
 * Builds the ASA health value object for a device from the attributes cached for one poll.
 * creteValueObjects acts only on the two command IDs in cmds, and not at the end of a poll cycle.
 * It asks canCreateHealthVO whether the needed attributes are present, then calls addHealthVO for
 * each ASA_HEALTH key. addHealthVO copies resource, connection, traffic, drop and config values
 * into a new HPMFWHealthData and works out failover details by comparing with the last health
 * object in the GUI value object cache. The object goes into the result only when the interface
 * table is cached.
 */
package com.cisco.smx.reporting.monitor.server.parser.firewall;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMValueObjectCreatorIf;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCacheManager;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataProcessingCache;
import com.cisco.smx.reporting.monitor.shared.data.HPMDataIf;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;
import com.cisco.smx.reporting.monitor.shared.data.RYGStatus;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWHealthData;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWIFTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class HPMFWValueObjectCreator implements HPMValueObjectCreatorIf
{
    private final Class<HPMFWValueObjectCreator> clazz = HPMFWValueObjectCreator.class;
    
    /**
     * These are the command IDs whose poll results lead to health object creation; cmds and
     * checkForCmds both list them.
     */
    private static final Integer FOVER_COMMAND = 5020;
    private static final Integer ASDM_COMMAND = 2000;
    
    private static final Integer cmds[] = 
    {
        FOVER_COMMAND,
        ASDM_COMMAND
    };
    
    /**
     * A mutable copy of cmds. canCreateHealthVO checks attributes only when a poll's command list
     * holds every ID in it.
     */
    private static List<Integer> checkForCmds = new ArrayList<Integer>(Arrays.asList(cmds));
    
    private static final String STATE_ACTIVE = "Active";
    private static final String STATE_STANDBY_READY = "Standby Ready";
    private static final String STATE_FAILED = "Failed";
    private static final String STATE_DISABLED = "Disabled";
    
    /**
     * Host states that count as a failover when newly entered: only Active and Standby Ready.
     */
    private static final List<String> STABLE_STATES = Arrays.asList(new String[]{STATE_ACTIVE, STATE_STANDBY_READY});
    
    
    /* (non-Javadoc)
     * @see com.cisco.smx.reporting.monitor.data.processor.HPMValueObjectCreatorIf#creteValueObjects(com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj, java.util.Collection)
     */
    @Override
    public Collection<HPMDataIf> creteValueObjects(HPMDataCollectionObj dataCollectionObj, Collection<HPMValueObjectKeys> valueObjectsKeyList)
    {
        Collection<HPMDataIf> valueLIst = new ArrayList<HPMDataIf>();
        // Returns an empty list for end-of-cycle calls and for any command other than the two
        // constants, which equals compares as Integer values.
        if(!dataCollectionObj.isEndOfPollCycle() && (dataCollectionObj.getCommandID().equals(ASDM_COMMAND) 
                || dataCollectionObj.getCommandID().equals(FOVER_COMMAND)))
        {
        	if(canCreateHealthVO(dataCollectionObj))
        	{
        		// Only ASA_HEALTH produces an object and other keys are ignored. Each repeated
        		// ASA_HEALTH key adds another object.
        		for(HPMValueObjectKeys key : valueObjectsKeyList)
        		{
        			switch (key)
        			{
        				case ASA_HEALTH:
        					addHealthVO(valueLIst, dataCollectionObj);
        					break;

        				default:
        					break;
        			}
        		}
        	}
        }
        return valueLIst;
    }
    
    /**
     * Returns true without checking attributes when the poll's command list lacks either command.
     * When both are listed, it returns true only once FW_FOVER_HOST_REASON and MEM_USAGE are both
     * cached. For example, commands [2000] give true, while [2000, 5020] with MEM_USAGE cached but
     * no host reason give false, and no object is built on that call.
     */
    private boolean canCreateHealthVO(HPMDataCollectionObj dataCollectionObj)
    {
    	List<Integer> commandList = dataCollectionObj.getCommandList();
    	if(commandList.containsAll(checkForCmds))
    	{
	       	// look for the failover specific attribute
    		HPMDataProcessingCache cache = HPMDataCacheManager.getInstance().getDataProcessingCache();
        	
            String foverSpecificAttr = (String)cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_FOVER_HOST_REASON");
            // look for the asdm specific attribute
            Integer hdataSpecificAttr = (Integer)cache.readSingleAttr(dataCollectionObj.getPollKey(), "MEM_USAGE");
            if((foverSpecificAttr == null) || (hdataSpecificAttr == null))
            	return false;
    	}
    	
    	return true;
    }

	/**
	 * Attributes are read by the poll key and passed to the setters as read, including nulls; only
	 * the four drop counts are set conditionally. The failover fields are filled only for a
	 * configured, available failover status, and the object is discarded if the interface table is
	 * missing.
	 */
	private void addHealthVO(Collection<HPMDataIf> valueList, HPMDataCollectionObj dataCollectionObj)
    {
        HPMDataProcessingCache cache = HPMDataCacheManager.getInstance().getDataProcessingCache();
        String mode = (String) cache.readSingleAttr(dataCollectionObj.getPollKey(), "MODE");
        String swVersion = (String) cache.readSingleAttr(dataCollectionObj.getPollKey(), "SW_VERSION");
        String contextMode = (String) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_CONTEXT_MODE");
        RYGStatus devHealth = (RYGStatus) cache.readSingleAttr(dataCollectionObj.getPollKey(), "DEV_HEALTH");
        Integer cpuUsage = (Integer) cache.readSingleAttr(dataCollectionObj.getPollKey(), "CPU_USAGE");
        Integer memUsage = (Integer)cache.readSingleAttr(dataCollectionObj.getPollKey(), "MEM_USAGE");
        
        Long memUsed = (Long)cache.readSingleAttr(dataCollectionObj.getPollKey(), "MEM_USED");
        Long memFree = (Long)cache.readSingleAttr(dataCollectionObj.getPollKey(), "MEM_FREE");
        
        Long conns = (Long)cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_CONNS");
        Long maxConns = (Long)cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_CONNS_MAX");
        Long xlates = (Long)cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_TRANSLATIONS");
        Long maxXlates = (Long)cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_TRANSLATIONS_MAX");
        Long connRate = (Long)cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_CONNS_RATE");
        Long xlateRate = (Long)cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_TRANSLATION_RATE");
        		
        String foverStatus = (String) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_FOVER_STATUS");

        // These totals are the sums HPMFWDerivedAttrGenerator computes under the same keys.
        Long totalThroughput = (Long) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_THROUGHPUT");
        Long totalDroppedPkts = (Long) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_DROPPED_PKTS");

        Long uptime = (Long) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_UPTIME");
        
        // FW_CONFIG_MODIFIED is the attribute HPMFWDerivedAttrGenerator derives by comparing
        // FW_CONFIG_MODIFIED_VALUE with the last health object.
        Boolean configModified = (Boolean) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_CONFIG_MODIFIED");
        Long configModifiedValue = (Long) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_CONFIG_MODIFIED_VALUE");
        Long configSavedValue = (Long) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_CONFIG_SAVED_VALUE");
        
        // fetch dropped packet details
        String pollKey = dataCollectionObj.getPollKey();
   		// Drop counts are read as Integer under these keys, unlike the Long traffic totals.
   		Integer aclDropCount 	= (Integer) cache.readSingleAttr(pollKey, "dropped_pkts_acl_drop");
   		Integer scanningThreatCount		= (Integer) cache.readSingleAttr(pollKey, "dropped_pkts_scanning_threat");
   		Integer inspectionDropCount 	= (Integer) cache.readSingleAttr(pollKey, "dropped_pkts_insp_drop");
   		Integer synAttackDropCount 		= (Integer) cache.readSingleAttr(pollKey, "dropped_pkts_syn_attack");
   		
        
        HPMFWHealthData healthData = new HPMFWHealthData(
                dataCollectionObj.getDeviceID(), 
                dataCollectionObj.getPolledTime(),
                HPMValueObjectKeys.ASA_HEALTH
                );
        
        healthData.setMode(mode);
        healthData.setContextMode(contextMode);
        healthData.setDevHealth(devHealth);
        healthData.setSwVersion(swVersion);
        healthData.setCpuUsage(cpuUsage);
        healthData.setMemUsage(memUsage);
        
        healthData.setMemUsed(memUsed);
        healthData.setMemFree(memFree);
        
        healthData.setConns(conns);
        healthData.setMaxConns(maxConns);
        healthData.setXlates(xlates);
        healthData.setMaxXlates(maxXlates);
        healthData.setConnRate(connRate);
        healthData.setXlationRate(xlateRate);
        
        healthData.setTotalThroughput(totalThroughput);
        healthData.setTotalDroppedPkts(totalDroppedPkts);
        
        // A null drop count skips its setter, so the value object keeps whatever value it already
        // holds for that count.
        if(aclDropCount != null)
        	healthData.setAclDropPackets(aclDropCount);
        if(scanningThreatCount != null)
        	healthData.setScanningThreatDropPackets(scanningThreatCount);
        if(inspectionDropCount != null)
        	healthData.setInspectionDropPackets(inspectionDropCount);
        if(synAttackDropCount != null)
        	healthData.setSynAttackDropPackets(synAttackDropCount);
        
        // The raw status is stored even when it means failover is not configured or not available.
        healthData.setFailoverStatus(foverStatus);

        // failover details are only evaluated when failover is configured and its status is available
        if(foverStatus == null || foverStatus.equalsIgnoreCase("NOT_CONFIGURED") 
        		|| foverStatus.equalsIgnoreCase("Not Available"))
        {
        	// On this path no host or peer fields, failover date, reason or failover-occurred flag
        	// are set.
        	LogUtil.info(clazz, "Failover Status check from ASDM failed");
        }
        else
        {
        	long deviceId = dataCollectionObj.getDeviceID();
    		// This object supplies the last role, status, date and reason. It is null before any
    		// health object is cached, which leaves all last values null.
    		HPMFWHealthData lastHealthVO = (HPMFWHealthData) HPMDataCacheManager.getInstance().getGuiValueObjectCache().getValueObject(deviceId,HPMValueObjectKeys.ASA_HEALTH);        	
    		
        	Long lastFailoverDate = null;
        	String lastFailoverHostStatus = null;
        	String lastFailOverReason = null;
        	String lastFailoverHostRole = null;
        			
    		if(lastHealthVO != null)
    		{
    			lastFailoverDate = lastHealthVO.getFailoverDate();
    			lastFailoverHostStatus = lastHealthVO.getHostStatus();
    			lastFailoverHostRole = lastHealthVO.getHostRole();
    			lastFailOverReason = lastHealthVO.getFailoverReason();
    		}

    		String foverHostRole = (String) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_FOVER_HOST_ROLE");
        	String foverHostStatus = (String) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_FOVER_HOST_STATUS");
            String foverPeerRole = (String) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_FOVER_PEER_ROLE");
            String foverPeerStatus = (String) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_FOVER_PEER_STATUS");

            Long foverHostDate = (Long) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_FOVER_HOST_DATE");
            String foverHostReason = (String) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_FOVER_HOST_REASON");
            Long foverPeerDate = (Long) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_FOVER_PEER_DATE");            
            String foverPeerReason = (String) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_FOVER_PEER_REASON");

        	healthData.setHostRole(foverHostRole);
            healthData.setHostStatus(foverHostStatus);
            healthData.setPeerRole(foverPeerRole);
            healthData.setPeerStatus(foverPeerStatus);
            
            // failover date is only good if non-null
            boolean setPeerDateAndReason = false;
            boolean setHostDateAndReason = false;
            // currentFailoverDate stays 0 when neither date is present, and the date rules below
            // treat 0 as no failover date.
            long currentFailoverDate = 0;

            if((foverHostDate != null) && (foverPeerDate != null))
            {
            	// if both have failed over, use the one that failed over most recently
                if(foverHostDate.compareTo(foverPeerDate) > 0)
                	setHostDateAndReason = true;
                else // equal dates use the peer
                	setPeerDateAndReason = true;
            }
            else if((foverHostDate != null) && (foverPeerDate == null))
            {
            	setHostDateAndReason = true;
            }
            else if((foverHostDate == null) && (foverPeerDate != null))
            {
            	setPeerDateAndReason = true;
            }
            // For example, host 200 and peer 100 pick the host date and reason, host 150 and peer
            // 150 pick the peer, and if only one date is present that side is picked.
            if(setPeerDateAndReason)
            {
            	healthData.setFailoverDate(foverPeerDate);
            	healthData.setFailoverReason(foverPeerReason);
            	currentFailoverDate = foverPeerDate;
            }
            else if(setHostDateAndReason)
            {
            	healthData.setFailoverDate(foverHostDate);
            	healthData.setFailoverReason(foverHostReason);
            	currentFailoverDate = foverHostDate;
            }
            else // both are null
            {
            	// With no dates, the stored date is 0 and the reason null, and currentFailoverDate
            	// remains 0.
            	healthData.setFailoverDate(0L);
            	healthData.setFailoverReason(null);
            }
            
            // a failover occurred if the host role changed, the host state changed to a stable state,
            // or the failover date changed
            //
        	// NOTE: last state/role from healthData may be null  the first time through
            int hasFailedover = 0;
            
            // hasFailedover is an int flag, 0 or 1, passed to setFailoverOccurred. The role rule
            // counts any change in host role and is skipped when either side is null, as on the
            // first run.
            if(foverHostRole != null && lastFailoverHostRole != null)
            {
            	if(!foverHostRole.equals(lastFailoverHostRole))
            		hasFailedover = 1;
            }
            
            if(foverHostStatus != null && lastFailoverHostStatus != null)
            {
            	// The status rule counts only a change into Active or Standby Ready. Last Failed
            	// now Active gives 1, but last Active now Failed does not.
            	if(STABLE_STATES.contains(foverHostStatus))
            	{
	            	if(!foverHostStatus.equals(lastFailoverHostStatus))
	            		hasFailedover = 1;
            	}
            }
            
            // The date rules run only when neither the role rule nor the status rule set the flag.
            // For example, last date 100 with current 200 gives 1, last 100 with current 0 gives
            // 1, and last null or 0 with a stored reason and current 300 gives 1. Last 200 with
            // current 200 gives 0.
            if(hasFailedover == 0)
            {            
	            // a newer failover date than last time
	            if(lastFailoverDate != null && currentFailoverDate > lastFailoverDate)
	            	hasFailedover = 1;
	            
	            // the date was previously non-zero and is now zero
	            if(lastFailoverDate != null && lastFailoverDate != 0 && currentFailoverDate == 0)
	            	hasFailedover = 1;
	            
	            // no prior failover date but a prior reason, and a current failover date
	            if((lastFailoverDate == null || lastFailoverDate == 0) && lastFailOverReason != null && currentFailoverDate != 0)
	            	hasFailedover = 1;
            }
            
            healthData.setFailoverOccurred(hasFailedover);
        }

        // Uptime and config fields are set whether or not the failover rules ran.
        healthData.setUptime(uptime);
        
        healthData.setConfigModified(configModified);
        // Once this object is in the GUI cache, HPMFWDerivedAttrGenerator reads this value back as
        // the previous config-modified value.
        healthData.setConfigModValue(configModifiedValue);
        healthData.setConfigSavedValue(configSavedValue);
        
        LogUtil.debug(clazz.getName(), healthData.toString());
        
        ArrayList<HashMap<String,Serializable>> tableData = (ArrayList<HashMap<String, Serializable>>) cache.readSingleAttr(dataCollectionObj.getPollKey(), "FW_IF_TABLE");
        
        // Without the interface table the method returns before adding, so the built object is
        // dropped and the caller receives no health object for this poll.
        if(tableData == null)
        {
        	LogUtil.error(clazz, "Interface Table is null. Aborting device health status calculation...");
        	return;
        }
        
        // The table is wrapped and attached last, and the object is added to the list only after
        // every field is set.
        HPMFWIFTable ifTable = new HPMFWIFTable(tableData);
		healthData.setIfTable(ifTable);

		valueList.add(healthData);
        LogUtil.debug(clazz.getName(), valueList.toString());
    }
}
