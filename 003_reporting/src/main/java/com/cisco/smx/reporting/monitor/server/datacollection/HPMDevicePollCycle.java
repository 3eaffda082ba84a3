/*
 * Tracks one device's poll cycle: command ids waiting to run sit in a queue, ids handed out but
 * not yet reported sit in a map with a retry count, and the original list is kept for reporting.
 * The monitor takes ids with getNextCommandToExecute and reports each finished one with
 * markCommandExecutedAndIsPollCycleComplete. The cycle counts as complete once both the queue and
 * the map are empty. The methods that change state are synchronized on the instance, so callbacks
 * from parallel connections cannot interleave their updates.
 */
package com.cisco.smx.reporting.monitor.server.datacollection;

import com.cisco.smx.reporting.monitor.server.common.HPMCommunicationProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import model.Model;

public class HPMDevicePollCycle {

    private Model.Device device;
    private long pollTimestamp;
    private Queue<Integer> commandsToBeProcessed;
    private HashMap<Integer, Integer> commandsUnderProcess;
    private List<Integer> commandList;
    private boolean isSerialAccessRequired = false;

    public HPMDevicePollCycle(Model.Device device, long timestamp, List<Integer> commandList) {
        this.device = device;
        this.pollTimestamp = timestamp;
        // With a null or empty list the queue and map stay null, so getNextCommandToExecute
        // returns null and isPollCycleComplete reports true at once.
        if (commandList != null && commandList.size() > 0) {
            commandsToBeProcessed = new ConcurrentLinkedQueue<Integer>();
            commandsUnderProcess = new HashMap<Integer, Integer>();
            commandsToBeProcessed.addAll(commandList);
            this.commandList = commandList;
        }

        //set isSerialAccessRequired when the configured ASA version
        // requires sequential access
        isSerialAccessRequired = HPMCommunicationProperties.isASAVersionForSequentialAccess("8.0(2)");
    }

    public long getPollTimeStamp() {
        return pollTimestamp;
    }

    /**
     * Returns a fresh copy, so callers cannot alter the stored list; it is empty when no commands
     * were given.
     */
    public List<Integer> getCommandList() {
        List<Integer> commandList = new ArrayList<Integer>();
        if (this.commandList != null) commandList.addAll(this.commandList);
        return commandList;
    }

    public Model.Device getDevice() {
        return device;
    }

    /**
     * Moves the head id into the in-flight map with count 1; for [10, 20] the first call returns
     * 10 and leaves {10=1}, and once the queue is drained it returns null.
     */
    public synchronized Integer getNextCommandToExecute() {
        if (commandsToBeProcessed == null) return null;
        Integer commandId = commandsToBeProcessed.poll();
        if (commandId != null)
            commandsUnderProcess.put(commandId, 1);
        return commandId;
    }

    /**
     * For an in-flight id at count 1 this stores 2 and returns true; the next call reaches 3 and
     * returns false without storing it. Ids not in flight return false.
     */
    public synchronized Boolean reExecuteCommand(Integer commandId) {
        Integer retryCount = commandsUnderProcess.get(commandId);
        if (retryCount == null) return false;

        retryCount++;

        // fixme: hardcoded retry count 2??
        if (retryCount > 2) return false;
        commandsUnderProcess.put(commandId, retryCount);
        return true;
    }

    private synchronized void markCommandExecuted(Integer commandId) {
        if (commandId == null) return;
        if (commandsUnderProcess != null)
            commandsUnderProcess.remove(commandId);
    }

    /**
     * Removal and check happen under one lock, so no other thread can take a command between them;
     * reporting an id twice just removes nothing.
     */
    public synchronized boolean markCommandExecutedAndIsPollCycleComplete(Integer commandId) {
        markCommandExecuted(commandId);
        return isPollCycleComplete();
    }

    private synchronized boolean isPollCycleComplete() {
        if (commandsUnderProcess == null && commandsToBeProcessed == null) return true;
        if (commandsUnderProcess.isEmpty() && commandsToBeProcessed.isEmpty()) return true;
        return false;
    }

    public boolean isSerialAccessRequired() {
        return isSerialAccessRequired;
    }

}
