/*
 * Drives HPMWorkerTask by hand. processResponse builds a collection object for one device command
 * response with status OK. It stores the raw response in the data collection cache under the poll
 * key, "_" and the command ID, then runs a worker task on a two-thread pool. sendEndOfProcessEvent
 * submits an EOP marker the same way, with no response stored. waitForTasks polls until no task is
 * running and then shuts the pool down.
 */
package com.cisco.smx.reporting.monitor.data.processor;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.server.common.xml.HpmInventoryManager;
import com.cisco.smx.reporting.monitor.server.datacollection.HPMDataCollectionCacheAdapter;
import com.cisco.smx.reporting.monitor.shared.data.PollStatus;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import model.Model;

/**
 * This class is used to test the HPM data processor
 */
public class HPMWorkerTaskTestExecutor {

    private ScheduledThreadPoolExecutor threadPoolExecutor = null;

    private HPMDataCollectionCacheAdapter cache;
    private HpmInventoryManager inventoryManager;

    public HPMWorkerTaskTestExecutor() {
        // With two threads, an EOP task can run alongside a response task for the same device.
        // This exercises both the EOP wait loop and the queueing on a busy processing unit.
        this.threadPoolExecutor = new ScheduledThreadPoolExecutor(2);
        this.cache = HPMDataCollectionCacheAdapter.getInstance();
        this.inventoryManager = HpmInventoryManager.getInstance();
    }

    public static void main(String[] args) {
        // Only builds the executor and caches. No task is submitted.
        new HPMWorkerTaskTestExecutor();
    }

    public void processResponse(Model.Device deviceID, String devVersion,
            String command, String response, long polledTime, int isVPN) {
        // The command ID is resolved from the command text and the device version. The task later
        // uses it to pick the parser class.
        Integer commandId = this.inventoryManager.getCommandID(command,
                devVersion);

        HPMDataCollectionObj dataCollectionObject = new HPMDataCollectionObj();
        dataCollectionObject.setDevice(deviceID);
        dataCollectionObject.setCommandID(commandId);
        dataCollectionObject.setPolledTime(polledTime);
        dataCollectionObject.setStatus(PollStatus.OK);
        dataCollectionObject.setValidResponse(true);
        dataCollectionObject.setVpnConfigured(isVPN);

        // The cache key is the poll key, an underscore and the command ID. For example, poll key P
        // and command 12 give P_12.
        this.cache.store(dataCollectionObject.getPollKey() + "_"
                + dataCollectionObject.getCommandID(), response);
        // Once the data is cached, processing it
        LogUtil.info(HPMWorkerTaskTestExecutor.class,
                "Queuing success response for [" + deviceID
                        + "] for command [" + command + "] for poll cycle "
                        + dataCollectionObject.getPolledTime());
        HPMWorkerTask hpmWorkerTask = new HPMWorkerTask(dataCollectionObject);
        this.threadPoolExecutor.execute(hpmWorkerTask);
    }

    public void sendEndOfProcessEvent(Model.Device devID, long timestamp, int isVPN) {
        HPMDataCollectionObj dataCollectionObject = new HPMDataCollectionObj();
        dataCollectionObject.setDevice(devID);
        dataCollectionObject.setPolledTime(timestamp);
        dataCollectionObject.setValidResponse(false);
        dataCollectionObject.setVpnConfigured(isVPN);
        // No command ID is set for the EOP marker. Setting the end-of-poll flag sends
        // HPMWorkerTask down its EOP path.
        dataCollectionObject.setEndOfPollCycle(true);

        LogUtil.info(HPMWorkerTaskTestExecutor.class, "Queuing EOP for ["
                + devID + "] for poll cycle "
                + dataCollectionObject.getPolledTime());
        this.threadPoolExecutor.execute(new HPMWorkerTask(dataCollectionObject));
    }

    public void waitForTasks() throws InterruptedException {
        // getActiveCount is approximate and counts only running tasks, so tasks still queued are
        // not waited on. shutdown still lets already submitted tasks run.
        while (this.threadPoolExecutor.getActiveCount() != 0) {
            Thread.sleep(1000);
        }
        this.threadPoolExecutor.shutdown();
    }

}
