/*
 * A single, eagerly created instance maps poll keys of the form uid_pollTime to processing units.
 * getDataProcessUnit returns the unit for a collection object's poll key; the first time it sees a
 * key, it builds a unit filled with derived attribute keys and value object keys from
 * HpmInventoryManager and with the object's command list. removeDataProcessingUnit drops the unit
 * once processing ends. isDeviceUnderProcessing scans the keys to tell whether any poll of a
 * device still has a unit. Because getDataProcessUnit is synchronized, its check and its put
 * cannot interleave, so two objects from one poll cannot create two units.
 */
package com.cisco.smx.reporting.monitor.data.processor;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.common.DeviceInventory;
import com.cisco.smx.reporting.monitor.server.common.xml.HpmInventoryManager;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import model.Model;

/**
 * This class keeps a map of poll key to data processing unit.
 */
public class HPMDeviceResponseQueueHandler
{

  Class<HPMDeviceResponseQueueHandler> clazz = HPMDeviceResponseQueueHandler.class;
  /**
   * Passed as the OS type to every HpmInventoryManager lookup in getDataProcessUnit.
   */
  private int                          OS_TYPE_ASA           = 6;
  private ConcurrentHashMap<String,HPMDeviceDataProcessUnit> deviceProcessUnitMap;
  private  HpmInventoryManager invenotryManager;
  /**
   * Built when the class loads; the constructor is private, so getInstance is the only way in.
   */
  private static HPMDeviceResponseQueueHandler dataProcessor = new HPMDeviceResponseQueueHandler();

  private HPMDeviceResponseQueueHandler()
  {
    deviceProcessUnitMap = new  ConcurrentHashMap<String,HPMDeviceDataProcessUnit>();
    invenotryManager =HpmInventoryManager.getInstance();
  }

  public static HPMDeviceResponseQueueHandler getInstance() {
    return dataProcessor;
  }

  public synchronized HPMDeviceDataProcessUnit getDataProcessUnit(HPMDataCollectionObj collectionObj) {
    HPMDeviceDataProcessUnit unit = null;
   
    // Check if a processing unit already exists for the poll key of this data collection object.
    // If not, create a new one
    try
    {
      // The device is fetched only for its hardware type, which is checked below. Any exception
      // thrown while looking it up or filling the unit is caught below, logged, and unit, still
      // null, is returned.
      Model.Device dev  = DeviceInventory.getInstance().getDeviceByDeviceId(collectionObj.getDeviceID());

      unit = deviceProcessUnitMap.get(collectionObj.getPollKey());
      if(unit == null)
      {
        HPMDeviceDataProcessUnit processUnit = new HPMDeviceDataProcessUnit();
        processUnit.setDeviceID(collectionObj.getDeviceID());
        Collection <String> derivedAttributeKeys = new ArrayList <String>();
        // The keys looked up with false as the second argument are always added. The ones looked
        // up with true are added below only for an ASA hardware type whose collection object
        // reports VPN configured.
        derivedAttributeKeys.addAll(invenotryManager.getKeyList(invenotryManager.getChildComplexDerivedAttributes(OS_TYPE_ASA, false)));
        Collection<String> valueObjectKeys = new ArrayList<String>();
        valueObjectKeys.addAll(invenotryManager.getAllValueObjectKeys(OS_TYPE_ASA, false));
       
        if((dev.getHwType() == Model.Device.Hw_type.ASA) && collectionObj.isVpnConfigured()){
        
            derivedAttributeKeys.addAll(invenotryManager.getKeyList(invenotryManager.getChildComplexDerivedAttributes(OS_TYPE_ASA, true)));
            valueObjectKeys.addAll(invenotryManager.getAllValueObjectKeys(OS_TYPE_ASA, true));
            
        }
       
        
        
        
        processUnit.addAllremainingDerivedAttributeList(derivedAttributeKeys);
       
        Collection<HPMValueObjectKeys> objs = new ArrayList<HPMValueObjectKeys>();
        // Each string is mapped to an HPMValueObjectKeys constant. Strings with no matching
        // constant are logged and skipped, so the unit's list can be shorter than the inventory's
        // list.
        for(String key : valueObjectKeys){
            if( HPMValueObjectKeys.getKeyEnum(key)== null){
                LogUtil.error(clazz, "No Value object key defined for " + key);
                continue;
            }
            objs.add(HPMValueObjectKeys.getKeyEnum(key));
        }
        processUnit.addAllRemainingValueObjectKeys(objs);
        processUnit.addAllRemainingCommandList(collectionObj.getCommandList());
        deviceProcessUnitMap.put(collectionObj.getPollKey(), processUnit);
        LogUtil.info(clazz, "Created new data processunit for "+collectionObj, " Processing unit "+ processUnit,null);
        // A single field shared by all units, overwritten each time a unit is created. A unit
        // created at 10,000 ms and removed at 25,500 ms logs 15 seconds, because the division
        // truncates.
        startTime = System.currentTimeMillis();
        LogUtil.info(clazz, "Processing start time for "+ collectionObj+ " "+new Date()+" ("+System.currentTimeMillis() + ")" );
        return processUnit;
      }
    }
    catch(Exception e)
    {
      LogUtil.error(clazz, "Error during getting processing unit", e);
    }
    // Reached when the key already had a unit, or after an exception; in the second case unit is
    // null.
    LogUtil.debug(clazz.getName(), "Returning existing processunit for "+collectionObj, " Processing unit "+ unit, null);
    return unit;
  }


  
  private long startTime = 0L;
  /**
   * Drops the unit of the object's poll key and logs the elapsed time.
   */
  public void removeDataProcessingUnit(HPMDataCollectionObj collectionObj) {
    deviceProcessUnitMap.remove(collectionObj.getPollKey());
    LogUtil.debug(clazz.getName(), "Total processing time of "+collectionObj+": "+((System.currentTimeMillis()- startTime)/1000) +"seconds");
    
  }

  /** This method return whether a device is already in processing queue
   * @param device
   * @return
   */
  public  boolean isDeviceUnderProcessing(Model.Device device) {
    try {
        Set<String> keySet = deviceProcessUnitMap.keySet();
        String key;
        // Iterating a ConcurrentHashMap key set while other threads add or remove units does not
        // throw. For uid 7, "7_1000" matches, but "17_1000" and "77_1000" do not.
        for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
            key = (String) iterator.next();
            // poll keys have the form <deviceUid>_<polledTime>
            if(key.startsWith(device.getUid()+ "_"))
                return true;
        }
    }
    catch(Exception e) {
        LogUtil.error(clazz, "Error while checking device under processing for device "+device.getNameAddress(), e);
    }

    return false;

  }

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
@Override
public String toString() {
  // Prints every unit, and through each unit every queued collection object.
  return "HPMDeviceResponseQueueHandler [deviceProcessUnitMap=" + deviceProcessUnitMap + "]";
}
  
  
}
