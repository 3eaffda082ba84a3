/*
 * Extends the communication layer's processor contract with the two event-queuing calls that
 * HPMCommandProcessor implements: one for each command outcome and one that marks the end of a
 * device's poll cycle.
 */
package com.cisco.smx.reporting.monitor.server.datacollection;

import com.cisco.smx.reporting.monitor.communication.CommandProcessorInterface;

import java.util.List;

import model.Model;

public interface HPMCommandProcessorInterface extends CommandProcessorInterface {

	public abstract void sendEndOfProcessEvent(Model.Device device, long timestamp, List<Integer> commandList);

	public abstract void sendDataCollectionEvent(Model.Device device, int commandId, long timestamp, Object response, List<Integer> commandList);

}
