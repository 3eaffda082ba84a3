/*
 * Holds the processing state of one poll of one device: a queue of polled data collection objects,
 * plus lists of derived attribute keys, value object keys and command IDs that still have to be
 * handled. HPMDeviceResponseQueueHandler creates a unit for each poll key and fills all three
 * lists. Producers add objects with putPollData while a consumer drains them with getNextPollData,
 * and underProcessing lets a caller record that a consumer is working on the unit. The getters
 * return the live collections, so changes made by callers and by the remove methods act on the
 * same lists.
 */
package com.cisco.smx.reporting.monitor.data.processor;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class will hold all the data collection objects for a perticular device.
 */
public class HPMDeviceDataProcessUnit
{
    private long deviceID;
    /**
     * An unbounded, non-blocking queue: objects are handed out in the order they were added.
     */
    ConcurrentLinkedQueue <HPMDataCollectionObj> polledDataQueue = new ConcurrentLinkedQueue <HPMDataCollectionObj> ();
    private String clazz =  "HPMDeviceDataProcessUnit.class";

    public void putPollData(HPMDataCollectionObj dataObj) {
        polledDataQueue.add(dataObj);
    }

    /**
     * This method returns the next data collection object for processing without blocking.
     * Returns null if the queue is empty.
     */
    public synchronized HPMDataCollectionObj getNextPollData() {
        HPMDataCollectionObj obj = null;
        try {
            // remove() throws NoSuchElementException on an empty queue. The catch turns that into
            // a debug log and a null return, so a caller treats null as "nothing left for now".
            obj =  polledDataQueue.remove();
        }
        catch(Exception e) {
            LogUtil.debug(clazz,"Hit the end of the queue");

        }
        return obj;

    }

    /**
     * It is volatile and its accessors are synchronized, so a flag set by one thread is seen by
     * the next thread that checks it.
     */
    private volatile boolean   underProcessing                         = false;

    /*
     * @return the underProcessing
     */
    public synchronized boolean isUnderProcessing() {
        return underProcessing;
    }

    /*
     * @param underPRocessing the underProcessing to set
     */
    public synchronized void setUnderProcessing(boolean underPRocessing) {
        this.underProcessing = underPRocessing;
    }
    /**
     * Starts empty and is filled once when the handler creates the unit. removeAll deletes every
     * element equal to a generated key, so [a, b, a] minus [a] leaves [b].
     */
    private Collection <String> remainingDerivedAttributeKeys = new ArrayList<String>();

    /*
     * @param deviceID the deviceID to set
     */
    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    /*
     * @return the deviceID
     */
    public long getDeviceID() {
        return deviceID;
    }

    /**
     * This method clears all data collection objects form the queue.
     */
    public void clear() {
        // Only the queued collection objects are discarded; the remaining-key lists and the
        // command list keep their contents.
        polledDataQueue.clear();
    }

    public Collection <String> getRemainingDerivedAttributes() {
        return this.remainingDerivedAttributeKeys;
    }

    /** This method removes the generated derived attribure keys from the remaining keys
     * @param generatedDerivedAttributes
     */
    public void removeGeneratedDerivedAttrList(Collection <String> generatedDerivedAttributes) {
        remainingDerivedAttributeKeys.removeAll(generatedDerivedAttributes);
    }

    public void addAllremainingDerivedAttributeList(Collection <String> attributes) {
        remainingDerivedAttributeKeys.addAll(attributes);
    }

    public void addAllRemainingValueObjectKeys(Collection <HPMValueObjectKeys> remainingValueObjectKeys) {
        this.remainingValueObjectKeys.addAll(remainingValueObjectKeys);
    }

    public Collection <HPMValueObjectKeys> getRemainingValueObjectKeys() {
        return remainingValueObjectKeys;
    }

    public void removeGeneratedValueObjKeys(Collection <HPMValueObjectKeys> generatedValueObjs) {
        remainingValueObjectKeys.removeAll(generatedValueObjs);
    }

    private Collection <HPMValueObjectKeys> remainingValueObjectKeys = new ArrayList<HPMValueObjectKeys>();
    /**
     * Each Vector call is synchronized. A null command list is ignored, which leaves the list
     * empty.
     */
    private volatile Vector <Integer> remainingCommandIDList = new  Vector <Integer> ();

    public void addAllRemainingCommandList(List <Integer> commandList) {
        if(commandList != null) {
            remainingCommandIDList.addAll(commandList);
        }
    }

    public Vector <Integer> getRemainingCommandList() {

        return remainingCommandIDList;
    }

    /**
     * Each queued object's toString is appended, and that call queries the inventory manager and
     * dereferences its device. Iterating a ConcurrentLinkedQueue while another thread adds to it
     * does not throw.
     */
    public String toString() {
        String str = "HPMDeviceDataProcessUnit "+" commandList="+remainingCommandIDList+", deviceID=" + deviceID+", remainingDerivedAttributeKeys="+remainingDerivedAttributeKeys +", remainingValueObjectKeys="+remainingValueObjectKeys+", "+ "underProcessing="+  underProcessing ;
        StringBuilder buf = new StringBuilder(str);
        buf.append(" remaining data collection objects ");
        for(HPMDataCollectionObj obj: polledDataQueue) {
            buf.append(obj);
            buf.append(" ");
        }
        return buf.toString();

    }

    public void addAllGeneratedProcessingCacheAttributesKeys(
            Collection <String> generatedProcessingCacheAttributes) {
        this.generatedProcessingCacheAttributesKeys.addAll(generatedProcessingCacheAttributes);
        
    }

    public Collection<String> getGeneratedProcessingCacheAttributesKeys() {
        return generatedProcessingCacheAttributesKeys;
    }

    /**
     * Keys are only ever added here, with duplicates kept; no method of this class removes them.
     */
    private Collection<String> generatedProcessingCacheAttributesKeys = new ArrayList<String>();
}
