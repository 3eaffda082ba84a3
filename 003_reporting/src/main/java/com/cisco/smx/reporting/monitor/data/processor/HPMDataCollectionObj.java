/*
 * Carries the result of one polled command for one device: the device, poll time, command ID,
 * response validity, poll status and a failure reason. Objects from the same poll of the same
 * device share a poll key built from the device uid and poll time, which
 * HPMDeviceResponseQueueHandler uses to route them to one processing unit. The command list seeds
 * that unit's remaining commands, and endOfPollCycle marks the object that completes the device's
 * poll. The device must be set before getDeviceID, getDeviceName, getPollKey or toString is
 * called, because each of them dereferences it.
 */
package com.cisco.smx.reporting.monitor.data.processor;

import com.cisco.smx.reporting.monitor.server.common.xml.HpmInventoryManager;
import com.cisco.smx.reporting.monitor.shared.data.PollStatus;

import java.util.List;

import model.Model;

/**
 * The class represents a data collection object with the Device reference which ran the command
 */
public class HPMDataCollectionObj
{


    private long polledTime;
    private Model.Device device;
    /**
     * Stays -1 until setCommandID is called; toString prints it next to the value of whatever
     * inventory command matches it.
     */
    private Integer commandID = new Integer(-1);
    private boolean validResponse = true;
    /**
     * Null until set; HPMDeviceDataProcessUnit.addAllRemainingCommandList skips a null list, so an
     * object without one adds no commands.
     */
    private List <Integer> commandList = null;
    /**
     * Starts as "Connected" and appears in toString as connectionDetails.
     */
    private String failedCommandReason = "Connected";

    public long getDeviceID() {
        return device.getUid();
    }

    public long getPolledTime() {
        return polledTime;
    }

    public void setPolledTime(long polledTime) {
        this.polledTime = polledTime;
    }

    public Integer getCommandID() {
        return commandID;
    }

    public void setCommandID(Integer commandID) {
        this.commandID = commandID;
    }

    public boolean isValidResponse() {
        return validResponse;
    }

    public void setValidResponse(boolean validResponse) {
        this.validResponse = validResponse;
    }
    private PollStatus status = PollStatus.OK;

    public PollStatus getStatus() {
        return status;
    }

    public void setStatus(PollStatus status) {
        this.status = status;
    }

    public String getDeviceName() {
        return device.getHostname();
    }

    /**
     * Joins the uid and poll time with an underscore, so uid 42 polled at 1000 gives "42_1000";
     * isDeviceUnderProcessing matches on the "42_" prefix.
     */
    public String getPollKey() {
        return device.getUid() + "_" + polledTime;
    }

    public int getVpnConfigType() {
        return 0;
    }

    public void setVpnConfigured(int vpnConfigured) {
    }
    private boolean endOfPollCycle = false;

    /**
     * End of a poll cycle, all command for a device is polled and putted in the poll queue
     * This data object indicates that it has all the data
     */
    public void setEndOfPollCycle(boolean endOfPollCycle) {
        this.endOfPollCycle = endOfPollCycle;
    }

    /**
     * @return value of endOfPollCycle
     */
    public boolean isEndOfPollCycle() {
        return endOfPollCycle;
    }

    /*(non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
       {
            // The command is looked up through the HpmInventoryManager singleton on every call;
            // when nothing matches the ID, such as the default -1, val stays null and "null" is
            // printed.
            HpmInventoryManager.HPMCommand cmd = HpmInventoryManager.getInstance().getCommand(commandID);
            String val = null;
            if(cmd!=null){
              val = cmd.getValue();
            }
            return "HPMDataCollectionObj: [Device :" + device.getHostname() + "(" + device.getUid() + ") ("
                                            + device.getNameAddress() + ")  PollTime " + polledTime + " Command: " + val
                                            + "(" + commandID + ") , status=" + status + ", validResponse=" + validResponse
                                            + ", connectionDetails=" + failedCommandReason + ", vpnConfigured=" + 1000000
                                            + "]";
        }

    }

    public boolean isVpnConfigured() {
        return false;
    }

    public void setDevice(Model.Device device) {
        this.device = device;
    }

    public Model.Device getDevice() {
        return device;
    }

    public void setFailedCommandReason(String failedCommandReason) {
        this.failedCommandReason = failedCommandReason;
    }

    public String getFailedCommandReason() {
        return failedCommandReason;
    }

    public void setCommandList(List <Integer> commandList) {
        this.commandList = commandList;
    }

    public List <Integer> getCommandList() {
        return commandList;
    }
}
