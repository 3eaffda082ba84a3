package com.cisco.smx.reporting.monitor.server.datacollection;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.communication.CommunicationEngineService;
import com.cisco.smx.reporting.monitor.communication.CommunicationEngineServiceImpl;
import com.cisco.smx.reporting.monitor.communication.CommunicationException;
import com.cisco.smx.reporting.monitor.communication.CommunicationTrustManager;
import com.cisco.smx.reporting.monitor.server.common.HPMCommunicationProperties;
import com.cisco.smx.reporting.monitor.server.common.xml.HpmInventoryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import model.Model;

/**
 * Singleton that keeps at most one running poll cycle per device UID and starts each next command
 * from the completion callbacks it receives through DeviceMonitorCallbackInterface.
 */
public class HPMDeviceMonitor implements DeviceMonitorCallbackInterface {
    /**
     * An entry exists only while that device's cycle runs, and its presence is what stops a second
     * cycle from starting for the same UID.
     */
    private ConcurrentHashMap<Long, HPMDevicePollCycle> deviceMonitor = new ConcurrentHashMap<Long, HPMDevicePollCycle>();
    /**
     * Static initializers run in textual order, so this instance is built before the limits below
     * are loaded from properties; the constructor must not read them.
     */
    private static HPMDeviceMonitor _deviceMonitor = new HPMDeviceMonitor();
    private static final String HPM_PROPERTIES_PATH = "hpm.properties";

    private CommunicationEngineService commEngine = null;
    private HPMCommandProcessorInterface commandProcessor = null;
    private HpmInventoryManager inventoryManager = null;

    /**
     * Defaults, overwritten from HPMCommunicationProperties by the static block when the class
     * loads.
     */
    private static int numberOfConnectionsToADevice = 5;
    private static int numberOfParallelContexts = 5;
    private static int numberOfConnectionsToAContext = 1;

    private static Class<HPMDeviceMonitor> clazz = HPMDeviceMonitor.class;

    static {
        numberOfConnectionsToADevice = HPMCommunicationProperties.getHPMParallelConnsToDevice();
        numberOfParallelContexts = HPMCommunicationProperties.getHPMParallelContextsPerDevice();
        numberOfConnectionsToAContext = HPMCommunicationProperties.getHPMParallelConnsPerContext();
    }

    private HPMDeviceMonitor() {
        commEngine = CommunicationEngineServiceImpl.getCommunicationEngineService();
        //you are supplying HPM listener
        commandProcessor = new HPMCommandProcessor(this);
        inventoryManager = HpmInventoryManager.getInstance();
    }

    public static HPMDeviceMonitor getHPMDeviceMonitor() {
        return _deviceMonitor;
    }

    /**
     * This method will initiate execution sequence for the commands for
     * a device
     *
     * @param device      device on which sequence is to be executed
     * @param commandList list of commands to be executed. The sequence of the
     *                    command list determines the sequence in which commands are to be executed
     *                    the commandID will be read from the command inventory
     */
    public boolean startCommandListForDevice(Model.Device device, List<Integer> commandList) {
        // Null or empty input returns false, the same answer as for a device whose cycle is still
        // running, so callers cannot tell the two apart.
        if (device == null || commandList == null || commandList.size() == 0) return false;
        //register for all tracking of device executions
        if (isDeviceActive(device)) { //device already has an active poll cycle

            return false;
        }

        // This start time also serves as the cycle id sent with the end-of-process event.
        long pollTimestamp = System.currentTimeMillis();

        HPMDevicePollCycle devicePollCycle = new HPMDevicePollCycle(device, pollTimestamp, commandList);
        // Registered before any command is sent, so a callback for an early command finds the
        // cycle instead of being dropped by handleDeviceCommandState.
        deviceMonitor.put(device.getUid(), devicePollCycle);

        // Serial devices keep one command in flight. Otherwise up to numberOfConnectionsToADevice
        // start at once, e.g. 5 of a 12-command list, and each completion then starts one more.
        int numberOfParallelConnections = 1;
        //TODO query the command inventory and identify if the command needs
        //to be executed in parallel to other commands
        if (!devicePollCycle.isSerialAccessRequired()) {
            numberOfParallelConnections = numberOfConnectionsToADevice;
        }
        executeInitialCommandsForDevice(devicePollCycle, numberOfParallelConnections);
        LogUtil.debug(clazz.getName(), "started poll cycle for " + device.getHostname() + " for timestamp " + pollTimestamp);
        return true;
    }

    /**
     * Executes initialCommands which is based on the parallelCommands.
     */
    private void executeInitialCommandsForDevice(HPMDevicePollCycle devicePollCycle, int parallelCommands) {
        Model.Device device = devicePollCycle.getDevice();
        // Stops early when the list is shorter than the limit, e.g. 3 commands with a limit of 5
        // start only 3.
        for (int i = 0; i < parallelCommands; i++) {
            Integer commandId = devicePollCycle.getNextCommandToExecute();
            if (commandId == null) break;
            executeCommand(device, commandProcessor, commandId);
        }
    }

    /**
     * Executes the next queued command for device. On receipt of this trigger
     * the next item from the poll queue is picked up from the deviceId
     * and executed
     *
     * @param devicePollCycle
     */
    private void executeNextCommandForDevice(HPMDevicePollCycle devicePollCycle) {
        Model.Device device = devicePollCycle.getDevice();
        // A null id from a drained queue makes executeCommand return without sending anything.
        Integer commandId = devicePollCycle.getNextCommandToExecute();
        executeCommand(device, commandProcessor, commandId);
    }

    /**
     * Re Executes the command for device. On receipt of this trigger
     * the same command from the poll queue is picked up from the deviceId
     * and executed
     *
     * @param devicePollCycle
     */
    private void reExecuteCommand(HPMDevicePollCycle devicePollCycle, int commandId) {
        Model.Device device = devicePollCycle.getDevice();
        executeCommand(device, commandProcessor, commandId);
    }

    /**
     * Executes a single command for the device according to its command type
     *
     * @param device           device on which sequence is to be executed
     * @param commandProcessor processor which receives the responses for this
     *                         command execution
     * @param commandId        commandId to be executed
     */
    private void executeCommand(Model.Device device, HPMCommandProcessorInterface commandProcessor, Integer commandId) {
        // Null inputs are ignored without any callback; executeNextCommandForDevice relies on this
        // once the queue is empty.
        if (device == null || commandId == null || commandProcessor == null) return;

        // A new trust manager per command ties certificate checks to this device's UID.
        CommunicationTrustManager trustManager = new HPMTrustManager(device.getUid());
        HpmInventoryManager.HPMCommand hpmCommand = inventoryManager.getCommand(commandId);

        // Command types without a case below are not sent.
        switch (hpmCommand.getCommandType()) {
            case ASDM_HANDLER: {
                try {
                    commEngine.executeASDMHandler(device, commandProcessor, hpmCommand.getValue(),
                            trustManager, null);
                    LogUtil.debug(clazz.getName(), "Initiated command [" + hpmCommand.getValue() + "] for device [" + device.getHostname());
                } catch (CommunicationException e) {
                    LogUtil.error(clazz, e.getMessage());
                    LogUtil.debug(clazz.getName(), e);
                    // A failure to start is passed to the processor instead of thrown, so the loop
                    // in executeInitialCommandsForDevice goes on with the remaining commands.
                    commandProcessor.processException(device, hpmCommand.getValue(), e);
                }
                break;
            }
            case CLI:
                try {
                    commEngine.executeASACommand(device, hpmCommand.getValue(), commandProcessor, trustManager, null);
                    LogUtil.debug(clazz.getName(), "Initiated command [" + hpmCommand.getValue() + "] for device [" + device.getHostname());
                } catch (CommunicationException e) {
                    LogUtil.error(clazz, e.getMessage());
                    LogUtil.debug(clazz.getName(), e);
                    commandProcessor.processException(device, hpmCommand.getValue(), e);
                }
                break;
            case CONTROL_TRANSACTION: {
                try {
                    commEngine.executeIPSRDEPCommand(device, hpmCommand.getValue(), null, commandProcessor, trustManager);
                    LogUtil.debug(clazz.getName(), "Initiated command [" + hpmCommand.getValue() + "] for device [" + device.getHostname());
                } catch (CommunicationException e) {
                    LogUtil.error(clazz, e.getMessage());
                    LogUtil.debug(clazz.getName(), e);
                    commandProcessor.processException(device, hpmCommand.getValue(), e);
                }
                break;
            }
        }
    }

    /**
     * Marks a device as complete and passes out complete polling cycle trigger
     *
     * @param device device which is complete
     */
    private void markDeviceComplete(Model.Device device) {
        // Timestamp and command list must be read before the entry is removed; afterwards these
        // lookups return -1 and an empty list.
        long pollTimestamp = getCurrentPollTimeStampFor(device);
        List<Integer> commandList = getCommandListFor(device);
        commandProcessor.sendEndOfProcessEvent(device, pollTimestamp, commandList);
        // Removing the entry lets the next scheduled run start a new cycle for this device.
        deviceMonitor.remove(device.getUid());
        LogUtil.debug(clazz.getName(), "Ended polling for device " +
                device.getHostname() + " for poll timestamp " + pollTimestamp);
    }

    /**
     * Determines if the device is being polled for already
     *
     * @param device device for which a poll state needs to be identified
     * @return true if device is being polled, otherwise false
     */
    private boolean isDeviceActive(Model.Device device) {
        if (deviceMonitor.containsKey(device.getUid())) {
            return true;
        }
        return false;
    }

    /**
     * Handles the completion of a poll cycle. This will perform appropriate
     * cleanup and generate output specific items like
     * - End of process trigger
     *
     * @param device
     */
    private void handlePollCycleComplete(Model.Device device) {
        LogUtil.debug(clazz.getName(), "Completed poll cycle for " + device.getHostname());
        markDeviceComplete(device);
    }


    /**
     * This method needs to be triggered when callback completed for a device
     * command is received.
     * This will be the main method which will serialize the commands
     * for a device
     *
     * @param device             device on which callback needs to be completed
     * @param command            command whose state is reported
     * @param deviceCommandState state of the command execution
     */
    @Override
    public void handleDeviceCommandState(Model.Device device, int command, DEVICE_COMMAND_STATES deviceCommandState) {
        // Callbacks for a device with no running cycle, such as ones arriving after the cycle
        // ended, are ignored.
        HPMDevicePollCycle devicePollCycle = deviceMonitor.get(device.getUid());
        if (devicePollCycle == null) return;

        // After an authentication error nothing more is sent to the device. The next queued
        // command is passed to processException with a generated AUTHENTICATION_ERROR instead.
        // States other than these two leave the cycle unchanged.
        if (deviceCommandState == DEVICE_COMMAND_STATES.AUTHENTICATION_ERROR) {
            if (devicePollCycle.markCommandExecutedAndIsPollCycleComplete(command)) {
                handlePollCycleComplete(device);
            } else {
                // need to get next command and send end of process 
                Integer newCommandId = devicePollCycle.getNextCommandToExecute();
                // Both null and -1 are skipped.
                if (newCommandId != null && newCommandId != -1) {
                    HpmInventoryManager.HPMCommand hpmCommand = inventoryManager.getCommand(newCommandId);
                    commandProcessor.processException(device, hpmCommand.getValue(), new CommunicationException(CommunicationException.CommunicationExceptionEnum.AUTHENTICATION_ERROR, "self generated"));
                }
            }
        } else if (deviceCommandState == DEVICE_COMMAND_STATES.COMMAND_COMPLETE) {
            if (devicePollCycle.markCommandExecutedAndIsPollCycleComplete(command)) {
                handlePollCycleComplete(device);
            } else {
                LogUtil.debug(clazz.getName(), "Execute next command for " + device.getHostname());
                executeNextCommandForDevice(devicePollCycle);
            }
            return;
        }
    }

    /**
     * Returns the poll cycle id for the currently executing device poll
     * cycle.
     *
     * @param device device for which the poll timestamp is needed
     * @return returns the timestamp of the poll cycle associated with the
     * device. If no poll cycle is executing and no timestamp exists,
     * the method will return -1.
     */
    @Override
    public long getCurrentPollTimeStampFor(Model.Device device) {
        HPMDevicePollCycle devicePollCycle = deviceMonitor.get(device.getUid());
        if (devicePollCycle != null)
            return devicePollCycle.getPollTimeStamp();

        return -1;
    }

    /**
     * Shuts down the communication engine
     */
    public void shutdown() {
        commEngine.shutdown();
    }

    /**
     * Returns the termination status of the monitor.
     *
     * @return always false
     */
    public boolean isTerminated() {
        return false;
    }


    /**
     * Returns the command list for a device which is currently being polled.
     *
     * @param device device for which the list is needed
     * @return returns the command list associated with the
     * device. If no poll cycle is executing and no command exists,
     * the method will return an EMPTY list, instead of null.
     */
    @Override
    public List<Integer> getCommandListFor(Model.Device device) {
        HPMDevicePollCycle devicePollCycle = deviceMonitor.get(device.getUid());
        if (devicePollCycle == null)
            return new ArrayList<Integer>();

        // The poll cycle hands out a copy, so callers may change it freely.
        return devicePollCycle.getCommandList();
    }
}
