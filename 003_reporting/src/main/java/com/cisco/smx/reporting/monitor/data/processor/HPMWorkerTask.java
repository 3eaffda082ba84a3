/*
 * Processes one polled command response, or one end-of-poll (EOP) marker, for a device on a pool
 * thread. Each object first has its device poll status written to the GUI value-object cache. A
 * response is then parsed, used to generate derived attributes, and turned into value objects that
 * go into the GUI cache. An EOP marker first drains the device's queued responses, then is
 * processed itself, and then cleans up the cycle's cache entries. All tasks for the same device
 * share one processing unit from HPMDeviceResponseQueueHandler. Its under-processing flag is set
 * under the unit's monitor, so a task that finds the flag set queues its object instead of
 * processing it. Parser and generator classes are looked up by name in the inventory manager and
 * instantiated reflectively on every call.
 */
package com.cisco.smx.reporting.monitor.data.processor;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.StopWatch;
import com.cisco.smx.eventing.engine.common.DeviceInventory;
import com.cisco.smx.reporting.monitor.server.common.HPMCommunicationProperties;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCacheManager;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataProcessingCache;
import com.cisco.smx.reporting.monitor.server.common.xml.HpmInventoryManager;
import com.cisco.smx.reporting.monitor.shared.data.HPMDataIf;
import com.cisco.smx.reporting.monitor.shared.data.HPMDevicePollStatus;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;
import com.cisco.smx.reporting.monitor.shared.data.PollStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import model.Model;

/**
 * This class is responsible for processing the device data.
 * Processing flow:
 * 1. Each device has its own processing unit {@code HPMDeviceDataProcessUnit}.
 * 2. {@code HPMDeviceResponseQueueHandler} is responsible for maintaining the {@code HPMDeviceDataProcessUnit} for each device.
 * 3. While processing, the processing unit is marked as under processing.
 * 4. The data processor checks for the processing status and processes the response only
 * when no request is currently running for the same device.
 *
 */
public class HPMWorkerTask implements Runnable, HPMDataProcessorIf {

    /**
     * Object this task was created for. For an EOP task it is also the object processed after the
     * queue has drained.
     */
    private HPMDataCollectionObj dataCollectionObj = null;
    private static final String clazz = HPMWorkerTask.class.getName();
    private HpmInventoryManager inventoryMgr = null;
    private HPMDataCacheManager cacheMgr = null;
    /**
     * Assigned in process() before any parsing or generation. createValueObjects and
     * generateDerivedAttributes read its hardware type, so they must run only after that
     * assignment.
     */
    private Model.Device device;
    /**
     * Sleep between EOP wait passes, in milliseconds: the property value in seconds times 1000 (a
     * value of 5 gives 5000 ms). It is read once, when the task is constructed.
     */
    private long processTheadSleepTime = HPMCommunicationProperties
            .getHpmProcessorEopThreadSleepInterval() * 1000;
    /**
     * Passed as the OS type to every generator-class lookup below, whatever the device's hardware
     * type is.
     */
    private int OSTYPE_ASA = 6;
    /**
     * Single StopWatch key shared by the parsing, derived-attribute and value-object phases. Each
     * phase starts and stops it within its own method.
     */
    private static final String HPM_WORKER = "HPMWorkerTask";

    /**
     * Only stores the object and the singleton managers. No work happens until run() is called by
     * the executor.
     */
    public HPMWorkerTask(HPMDataCollectionObj dataCollectionObj) {
        this.dataCollectionObj = dataCollectionObj;
        this.inventoryMgr = HpmInventoryManager.getInstance();
        this.cacheMgr = HPMDataCacheManager.getInstance();
    }

    @Override
    public void run() {
        LogUtil.debug(clazz,
                "Got Data Collection obj from data collection framework: ",
                dataCollectionObj, null);
        process();
    }

    @Override
    public void process() {
        // A device missing from inventory has its ordinary responses dropped. Its EOP still goes
        // through so the cleanup in processEndOfPollCycle can remove the device's GUI cache
        // entries.
        if (DeviceInventory.getInstance().getDeviceByDeviceId(
                dataCollectionObj.getDeviceID()) == null) {
            // For devices which are unmonitored/deleted
            if (!dataCollectionObj.isEndOfPollCycle()) {
                LogUtil.error(clazz,
                        "Device is not found "
                                + dataCollectionObj.getDevice().getHostname());
                return;
            }
        }

        device = dataCollectionObj.getDevice();
        // The unit is shared by every task of this device's poll cycle. It holds the queue, the
        // under-processing flag and the remaining commands, derived attributes and value-object
        // keys.
        HPMDeviceDataProcessUnit processingUnit = HPMDeviceResponseQueueHandler.getInstance()
                .getDataProcessUnit(dataCollectionObj);

        // Notify device poll status
        notifyDevicePollStatus(dataCollectionObj);

        // A failed poll still had its status recorded above. Removing its command ID stops the EOP
        // loop from waiting for a response that will never be processed.
        if (dataCollectionObj.getStatus() != PollStatus.OK
                && !dataCollectionObj.isEndOfPollCycle()) {
            LogUtil.error(clazz, "Polling failed for " + dataCollectionObj);
            // Polling failed
            processingUnit.getRemainingCommandList().removeElement(
                    dataCollectionObj.getCommandID());
            return;
        }

        // First process the EOP
        if (dataCollectionObj.isEndOfPollCycle()) {
            // EOP objects are never queued. They run their own drain-then-process sequence.
            processEndOfPollCycle(processingUnit);
            return;
        }

        try {
            // store the polling data into corresponding queue or process it
            processingUnit.putPollData(dataCollectionObj);
            // The object passed in is the next queued one, which need not be the object just
            // stored. If another task holds the unit, the object is queued again.
            process(processingUnit.getNextPollData(), processingUnit);
        } catch (Throwable e) {
            LogUtil.error(clazz,
                    "Error while processing the data collection object "
                            + dataCollectionObj,
                    e);
            // Clearing the flag after an unexpected error keeps later tasks and the EOP loop from
            // seeing the unit as busy forever.
            processingUnit.setUnderProcessing(false);
        }
    }

    /**
     * Runs parsing, derived-attribute generation and value-object creation for one object. It is
     * called both by worker tasks and from the EOP drain loop.
     */
    private void process(HPMDataCollectionObj collectionObj,
            HPMDeviceDataProcessUnit processingUnit) throws Exception {
        // Processing can be done by the worker thread or during the EOP processing

        if (collectionObj == null) {
            // Null means the unit's queue was empty.
            return;
        }

        // Check if the processing unit is under processing state.
        synchronized (processingUnit) {
            // The check and the set happen inside one synchronized block, so two tasks cannot both
            // claim the unit. The task that finds the flag already set puts its object back in the
            // queue instead.
            if (processingUnit.isUnderProcessing()) {
                // put the polled object in the queue and return
                processingUnit.putPollData(collectionObj);
                LogUtil.debug(clazz,
                        "Data processing unit already under processing. Queueing the request ",
                        collectionObj, null);
                return;
            }
            processingUnit.setUnderProcessing(true);
        }
        try {
            LogUtil.info(clazz, "Start processing for data ", collectionObj,
                    null);
            LogUtil.debug(clazz, "Processing Unit Status ", processingUnit,
                    null);

            LogUtil.debug(clazz, "HPM Parsing Start");

            // Parse the response
            if (!collectionObj.isEndOfPollCycle()) {
                // An EOP object carries no response, so only derived attributes and value objects
                // are generated for it.
                parseRespnose(collectionObj, processingUnit);
            }

            // Create derived attributes
            generateDerivedAttributes(collectionObj, processingUnit);

            // Create the value objects
            Collection<HPMDataIf> valueObjectList = createValueObjects(
                    collectionObj, processingUnit);

            // An empty list, caused by no match or a generator failure, skips the GUI cache
            // update.
            if (!valueObjectList.isEmpty()) {
                processValueObjects(processingUnit, collectionObj,
                        valueObjectList);
            }
        } catch (Throwable e) {
            LogUtil.error(clazz, "Error while processing " + collectionObj, e);
            // The finally block below still runs after this return.
            return;
        } finally {
            /*
             * Mark the processing as complete and also remove the response from
             * the cache.
             */
            processingUnit.setUnderProcessing(false);
            // The command is removed from the remaining list even when processing failed. That
            // list is what the EOP loop waits on. The raw response entry is then dropped from the
            // collection cache by poll key and command ID text.
            processingUnit.getRemainingCommandList().remove(
                    collectionObj.getCommandID());
            this.cacheMgr.getDataCollectionCache().remove(
                    collectionObj.getPollKey(),
                    collectionObj.getCommandID().toString());
        }
    }

    /**
     * Puts each value object into the GUI value-object cache. An object the cache declines to
     * store is only logged, and the loop carries on with the rest.
     */
    private void processValueObjects(HPMDeviceDataProcessUnit processingUnit,
            HPMDataCollectionObj collectionObj,
            Collection<HPMDataIf> valueObjects) {
        try {
            LogUtil.debug(clazz, "HPM value Object processing Start for ",
                    collectionObj, null);
            StopWatch.start(HPM_WORKER);
            // Update the GUI value Objects
            for (HPMDataIf valueObj : valueObjects) {
                LogUtil.debug(clazz, "Processing value object ", valueObj, null);

                // Update the GUI value objects
                boolean cacheTheObject = updateGuiValueObjCache(valueObj);

                if (!cacheTheObject) {
                    LogUtil.debug(
                            clazz,
                            "Previous object exists, hence not updating GUI object KEY ",
                            valueObj.getKey(), null);
                }
            }
            LogUtil.debug(clazz, "HPM Value Object Processing End");
            LogUtil.debug(clazz, "ValueObjects processing time: ",
                    StopWatch.stop(HPM_WORKER), null);
        } catch (Throwable e) {
            LogUtil.error(clazz,
                    "Error while processing value objects for " + collectionObj,
                    e);
        }

    }

    /**
     * Processes the EOP
     * 1. Check for Remaining value objects
     * 2. Check for remaining commands
     */
    private void processEndOfPollCycle(
            HPMDeviceDataProcessUnit processingUnit) {
        try {
            LogUtil.debug(clazz, "End Of Polling reached for ",
                    this.dataCollectionObj, null);

            // The budget is derived from the remaining commands and the processor thread count.
            // With 10 remaining commands and 4 threads, 10/4 gives 2. Because the loop tests >= 0,
            // it then runs at most 3 passes, sleeping between them.
            int eopIterationCount = getIterationCount(processingUnit
                    .getRemainingCommandList().size());
            LogUtil.debug(clazz, "Iteration Count for ",
                    this.dataCollectionObj, " is ", eopIterationCount, null);

            while (!processingUnit.getRemainingCommandList().isEmpty()
                    && eopIterationCount >= 0) {
                LogUtil.debug(
                        clazz,
                        "Waiting for remaining commands to complete processing! ",
                        processingUnit.getRemainingCommandList(), " for ",
                        this.dataCollectionObj, null);
                // Drains only when no other task holds the unit. Queued objects are then processed
                // one after another on this EOP thread until the queue is empty.
                if (!processingUnit.isUnderProcessing()) {
                    HPMDataCollectionObj collectionObj = processingUnit
                            .getNextPollData();
                    LogUtil.debug(clazz, "Next collection object ",
                            collectionObj, null);
                    // Process the response immediately
                    while (collectionObj != null) {
                        try {
                            process(collectionObj, processingUnit);
                        } catch (Exception e) {
                            LogUtil.error(
                                    clazz,
                                    "Error while processing the data collection object "
                                            + collectionObj,
                                    e);
                        }
                        collectionObj = processingUnit.getNextPollData();
                    }
                }
                // Breaking out here avoids a needless sleep once every command is done.
                if (processingUnit.getRemainingCommandList().isEmpty()) {
                    break;
                }
                LogUtil.debug(clazz, "Going to sleep !! eopIteration count ",
                        eopIterationCount, null);
                // The sleep gives other workers time to finish their commands. An interrupt is
                // caught by the outer catch, which skips the rest of the EOP handling.
                Thread.sleep(this.processTheadSleepTime);
                eopIterationCount--;
            }

            // Ignore the unprocessed commands
            if (!processingUnit.getRemainingCommandList().isEmpty()) {
                // Commands still remaining when the budget runs out are only logged and never
                // retried. The EOP itself is processed anyway.
                LogUtil.error(
                        clazz,
                        "The following CLIs are not processed. But proceeding with the EOP! Unprocessed commands "
                                + processingUnit.getRemainingCommandList());
            }

            // Finally process the EOP
            process(this.dataCollectionObj, processingUnit);

            // Remove cache entries for this EOP
            this.cacheMgr.getDataProcessingCache()
                    .removeCurentPollEntries(this.dataCollectionObj.getPollKey(),
                                             processingUnit.getGeneratedProcessingCacheAttributesKeys());

            if (processingUnit.getRemainingCommandList().size() != 0) {
                LogUtil.error(clazz,
                        "Unprocessed Commands: "
                                + processingUnit.getRemainingCommandList());
            }

            // Derived attributes that no generator produced during this cycle stay in this list
            // and are reported here.
            if (processingUnit.getRemainingDerivedAttributes().size() != 0) {
                LogUtil.error(clazz, "Unprocessed derived attributes list: "
                        + processingUnit.getRemainingDerivedAttributes());
            }

            // Value-object keys that no generator produced during this cycle stay in this list.
            if (processingUnit.getRemainingValueObjectKeys().size() != 0) {
                LogUtil.error(clazz, "Unprocessed value objects list: "
                        + processingUnit.getRemainingValueObjectKeys());
            } else {
                LogUtil.debug(clazz,
                        "Congrats!! All values objects are generated ",
                        this.dataCollectionObj, null);
            }
            // EOP is processed, clean up the GUI cache entries of the device
            if (DeviceInventory.getInstance().getDeviceByDeviceId(
                    this.dataCollectionObj.getDeviceID()) == null) {
                // The device is no longer in inventory, so all of its GUI cache entries are
                // removed.
                LogUtil.debug(
                        clazz,
                        "Device is deleted/non monitored. Removing cache entries. ",
                        this.dataCollectionObj.getDevice().getNameAddress(),
                        null);
                HPMDataCacheManager
                        .getInstance()
                        .getGuiValueObjectCache()
                        .removeDeviceEntries(this.dataCollectionObj.getDevice());
            } else if (DeviceInventory.getInstance()
                    .getDeviceByDeviceId(dataCollectionObj.getDeviceID())
                    .getHwType() == Model.Device.Hw_type.ASA
                    && !dataCollectionObj.isVpnConfigured()) {
                // An ASA device whose VPN is not configured in this EOP has only its VPN value
                // objects removed from the GUI cache.
                LogUtil.debug(clazz,
                        "Device's VPN state modified. ",
                        device.getNameAddress(), null);
                LogUtil.debug(
                        clazz,
                        "Device's VPN is unmonitored. Removing VPN cache entries. ",
                        device.getNameAddress(), null);
                HPMDataCacheManager
                        .getInstance()
                        .getGuiValueObjectCache()
                        .removeVPNValueObjects(
                                DeviceInventory.getInstance()
                                        .getDeviceByDeviceId(
                                                dataCollectionObj
                                                        .getDeviceID()));
            }

            // Dropping the unit comes last, after the processing-cache cleanup that reads the
            // attribute keys recorded on it.
            HPMDeviceResponseQueueHandler.getInstance()
                    .removeDataProcessingUnit(this.dataCollectionObj);
            LogUtil.info(clazz, "Finished processing EOP for ",
                    this.dataCollectionObj, null);
        } catch (Exception e) {
            LogUtil.error(
                    clazz,
                    "Error while processing the EOP data collection object "
                            + this.dataCollectionObj,
                    e);
        }
    }

    /**
     * The division is on integers before the float conversion, so the fraction is already gone.
     * For example 7/4 gives 1, and Math.round(1.0) returns 1. A thread count of zero throws
     * ArithmeticException, which the caller's catch logs.
     */
    private int getIterationCount(int remainingCLICount) {
        float count = (remainingCLICount / HPMCommunicationProperties
                .getHpmProcessorThreads());
        return Math.round(count);
    }

    /**
     * Returns the cache's result, which processValueObjects only logs when it is false.
     */
    private boolean updateGuiValueObjCache(HPMDataIf valueObj) {
        return this.cacheMgr.getGuiValueObjectCache().cacheValueObject(
                valueObj);
    }

    /**
     * First runs the non-VPN generator, then the VPN generator for ASA devices with VPN
     * configured. Each receives the unit's remaining value-object keys. The keys of created
     * objects are removed after each step, so the VPN generator and later responses in the cycle
     * see the reduced set.
     */
    private Collection<HPMDataIf> createValueObjects(
            HPMDataCollectionObj collectionObj,
            HPMDeviceDataProcessUnit processingUnit) throws Exception {
        Collection<HPMDataIf> valueObjects = new ArrayList<HPMDataIf>();
        try {
            /*
             * Then call Value object creator class. It will be Device specific
             */
            LogUtil.debug(clazz, "HPM  Value Object Generation Start for ",
                    collectionObj, null);
            StopWatch.start(HPM_WORKER);
            String classStr = this.inventoryMgr.getValeObjectGeneratorClass(
                    this.OSTYPE_ASA, false);
            LogUtil.debug(clazz, "Value Object Generator class ", classStr,
                    null);
            Class<?> generatorClass = Class.forName(classStr);
            HPMValueObjectCreatorIf valueObjectGenerator = (HPMValueObjectCreatorIf) generatorClass
                    .newInstance();
            // A generator failure is only logged. The objects collected so far are still returned.
            try {
                valueObjects.addAll(valueObjectGenerator.creteValueObjects(
                        collectionObj,
                        processingUnit.getRemainingValueObjectKeys()));
            } catch (Exception e) {
                LogUtil.error(clazz, "Error while creating value objects", e);
            }

            // Remove the generated value objects from the list
            removeGeneratedValueObjects(valueObjects,
                    processingUnit.getRemainingValueObjectKeys());

            // VPN value objects
            if (device.getHwType() == Model.Device.Hw_type.ASA
                    && collectionObj.isVpnConfigured()) {
                classStr = this.inventoryMgr.getValeObjectGeneratorClass(
                        this.OSTYPE_ASA, true);
                LogUtil.debug(clazz, "HPM VPN Value Object Generation Start");
                generatorClass = Class.forName(classStr);
                valueObjectGenerator = (HPMValueObjectCreatorIf) generatorClass
                        .newInstance();
                try {
                    valueObjects.addAll(valueObjectGenerator
                            .creteValueObjects(collectionObj,
                                    processingUnit
                                            .getRemainingValueObjectKeys()));
                } catch (Exception e) {
                    LogUtil.error(clazz,
                            "Error while creating VPN value objects", e);
                }
            }

            // Remove the generated value objects from the list
            removeGeneratedValueObjects(valueObjects,
                    processingUnit.getRemainingValueObjectKeys());

            LogUtil.debug(clazz, "HPM Value Object Creation End for ",
                    collectionObj, ". ValueObjects creation time: ",
                    StopWatch.stop(HPM_WORKER), null);
            LogUtil.debug(clazz, "Created value objects ", valueObjects, null);
        } catch (Throwable e) {
            // Class lookup, instantiation or cast failures end up here. The list built so far,
            // possibly empty, is returned.
            LogUtil.error(clazz, "Error while creating value object ", e);
        }
        return valueObjects;
    }

    private void removeGeneratedValueObjects(
            Collection<HPMDataIf> valueObjects,
            Collection<HPMValueObjectKeys> remainingValueObjectKeys) {
        // Removal goes by each object's key. A key that was already removed leaves the collection
        // as it was.
        for (HPMDataIf data : valueObjects) {
            remainingValueObjectKeys.remove(data.getKey());
        }
    }

    /**
     * Generates the derived attributes for the collection object and caches
     * them in the data processing cache.
     */
    private void generateDerivedAttributes(
            HPMDataCollectionObj collectionObj,
            HPMDeviceDataProcessUnit processingUnit) throws Exception {
        try {
            LogUtil.debug(clazz, "HPM derived attribute generation Start for ",
                    collectionObj, null);
            StopWatch.start(HPM_WORKER);
            String classStr = this.inventoryMgr
                    .getComplexAttributeGeneratorClassName(this.OSTYPE_ASA,
                            false);
            LogUtil.debug(clazz, "Derived Attr generator class ", classStr,
                    null);
            Class<?> derivedAttrGenClass = null;
            HPMDerviedAttrGeneratorIf derivedAttrGenerator = null;

            // Starts empty so that, with no configured class name (null), the removal and caching
            // below still run on an empty key set.
            HashMap<String, Serializable> attributeMap = new HashMap<>();
            if (classStr != null) {
                derivedAttrGenClass = Class.forName(classStr);
                derivedAttrGenerator = (HPMDerviedAttrGeneratorIf) derivedAttrGenClass
                        .newInstance();

                try {
                    attributeMap = derivedAttrGenerator.generateDerivedAttrs(
                            collectionObj.getPollKey(),
                            processingUnit.getRemainingDerivedAttributes());
                } catch (Exception e) {
                    LogUtil.error(clazz,
                            "Derived Attr generation for failed ", e);
                }
            }

            // Remove the generated attribute keys
            processingUnit.removeGeneratedDerivedAttrList(attributeMap.keySet());

            // VPN Derived attributes
            if (device.getHwType() == Model.Device.Hw_type.ASA
                    && collectionObj.isVpnConfigured()) {
                LogUtil.debug(clazz, "Derived Attr generation for VPN start");
                classStr = this.inventoryMgr
                        .getComplexAttributeGeneratorClassName(this.OSTYPE_ASA,
                                true);
                LogUtil.debug(clazz, "VPN Derived Attr generator class ",
                        classStr, null);

                // Stays null when there is no VPN class name or the VPN generator throws. In that
                // case nothing is merged.
                HashMap<String, Serializable> vpnAttributes = null;
                if (classStr != null) {
                    derivedAttrGenClass = Class.forName(classStr);
                    derivedAttrGenerator = (HPMDerviedAttrGeneratorIf) derivedAttrGenClass
                            .newInstance();

                    try {
                        vpnAttributes = derivedAttrGenerator
                                .generateDerivedAttrs(
                                        collectionObj.getPollKey(),
                                        processingUnit
                                                .getRemainingDerivedAttributes());
                    } catch (Exception e) {
                        LogUtil.error(clazz,
                                "Derived Attr generation for failed ", e);
                    }
                }
                if (vpnAttributes != null) {
                    attributeMap.putAll(vpnAttributes);
                }
            }
            // Runs again so that keys merged in from the VPN generator are also taken off the
            // remaining list.
            processingUnit.removeGeneratedDerivedAttrList(attributeMap.keySet());

            // Cache the derived attributes for later use
            this.cacheMgr
                    .getDataProcessingCache()
                    .cacheAttributMap(collectionObj.getPollKey(), attributeMap);
            // Update processing unit, so that while EOP we can remove the cache
            // entries corresponding to this received response.
            processingUnit.addAllGeneratedProcessingCacheAttributesKeys(attributeMap.keySet());

            LogUtil.debug(clazz, "Generated attributes: ",
                    attributeMap.keySet(), null);
            LogUtil.debug(clazz, "HPM Derived Attribute Generation End for ",
                    collectionObj, ". Generation time: ",
                    StopWatch.stop(HPM_WORKER), null);
        } catch (Throwable e) {
            LogUtil.error(clazz, "Derived Attribute generation failed for "
                    + collectionObj, e);
        }
    }

    /**
     * Picks the parser class by command ID and caches the parsed attributes under the poll key.
     * The keys are recorded on the unit so EOP can remove them.
     */
    private void parseRespnose(HPMDataCollectionObj collectionObj,
            HPMDeviceDataProcessUnit unit) throws Exception {
        try {
            LogUtil.debug(clazz, "Parsing Start for ", collectionObj, null);
            StopWatch.start(HPM_WORKER);
            String classStr = this.inventoryMgr.getParserClassName(collectionObj
                    .getCommandID());
            LogUtil.debug(clazz, "Parser class ", classStr, null);
            Class<?> parserClass = Class.forName(classStr);
            HPMDataParserIf parser = (HPMDataParserIf) parserClass
                    .newInstance();

            HashMap<String, Serializable> attributeMap = parser
                    .parse(collectionObj);

            HPMDataProcessingCache processingCache = this.cacheMgr
                    .getDataProcessingCache();
            // Cache the parsed attributes for later use
            processingCache.cacheAttributMap(collectionObj.getPollKey(),
                    attributeMap);
            // update processing unit, so that, we can remove the cache entries
            // corresponding to this response.
            unit.addAllGeneratedProcessingCacheAttributesKeys(attributeMap.keySet());

            LogUtil.debug(clazz, "Cached attributeMap: ", attributeMap, null);
            LogUtil.debug(clazz, "Parsed attributes: ", attributeMap.keySet(),
                    null);

            LogUtil.info(
                    clazz,
                    "HPM Parsing End for ",
                    collectionObj,
                    ". Parsing time " + StopWatch.stop(HPM_WORKER),
                    null);
        } catch (Throwable e) {
            LogUtil.error(clazz, "Data parsing failed for " + collectionObj, e);
        } finally {
            // The raw response entry is removed even when parsing failed. process()'s finally
            // removes the same entry again afterwards.
            this.cacheMgr.getDataCollectionCache().remove(
                    collectionObj.getPollKey(),
                    collectionObj.getCommandID().toString());
        }
    }

    /**
     * Constructs a HPMDevicePollStatus object for the collection object and
     * stores it in the GUI object cache.
     */
    public static void notifyDevicePollStatus(
            HPMDataCollectionObj dataCollectionObj) {
        // Called for every object before processing. EOP updates or creates the cached status, a
        // command ID of -1 gives a status with no command text, and any other ID carries the
        // command's inventory value.
        HPMDevicePollStatus pollStatus = null;
        LogUtil.debug("Notifying datacollection object: ", dataCollectionObj,
                null);
        try {
            if (dataCollectionObj.isEndOfPollCycle()) {
                // At the end of the poll cycle, modify the cached pollStatus.
                pollStatus = (HPMDevicePollStatus) HPMDataCacheManager
                        .getInstance()
                        .getGuiValueObjectCache()
                        .getValueObject(dataCollectionObj.getDeviceID(),
                                HPMValueObjectKeys.DEVICE_POLL_STATUS);

                // No status cached yet for this device. A new one is built with an empty command
                // string so the in-progress flag can still be cleared.
                if (pollStatus == null) {
                    pollStatus = new HPMDevicePollStatus(
                            dataCollectionObj.getDeviceID(),
                            dataCollectionObj.getPolledTime(),
                            dataCollectionObj.getStatus(), "");
                    // let it be blank.
                }
                // Clearing the in-progress flag is the only change EOP makes to an existing cached
                // status.
                pollStatus.setPollingInProgress(false);
            } else if (dataCollectionObj.getCommandID() != -1) {
                // The command text comes from the inventory by command ID, together with the
                // failure reason for failed polls.
                pollStatus = new HPMDevicePollStatus(
                        dataCollectionObj.getDeviceID(),
                        dataCollectionObj.getPolledTime(),
                        dataCollectionObj.getStatus(),
                        HpmInventoryManager
                                .getInstance()
                                .getCommand(dataCollectionObj.getCommandID())
                                .getValue(),
                        dataCollectionObj.getFailedCommandReason());
            } else {
                // The -1 branch has no command to look up, so the command text is null.
                pollStatus = new HPMDevicePollStatus(
                        dataCollectionObj.getDeviceID(),
                        dataCollectionObj.getPolledTime(),
                        dataCollectionObj.getStatus(), null,
                        dataCollectionObj.getFailedCommandReason());
            }
            // Each of the three branches ends here, storing its status in the GUI value-object
            // cache.
            HPMDataCacheManager.getInstance().getGuiValueObjectCache()
                    .cacheValueObject(pollStatus);
            LogUtil.debug(clazz, "Processed device poll status ", pollStatus,
                    null);
        } catch (Exception e) {
            // pollStatus may still be null in this message if the failure happened before it was
            // built.
            LogUtil.error(clazz,
                    "Failed to update the device poll status" + pollStatus, e);
        }
    }

}
