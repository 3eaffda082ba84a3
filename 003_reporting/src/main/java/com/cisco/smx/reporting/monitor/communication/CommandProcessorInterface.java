package com.cisco.smx.reporting.monitor.communication;

import model.Model;

/**
 * All the read and write queries here take in a Device Command Processor to be
 * processed. The command processor must embed any parameters needed along with
 * itself.<br>
 * <br>
 * This interface provides the corresponding methods to process the response of a
 * read or a write query.
 * 
 */
public interface CommandProcessorInterface {
	/**
	 * This is used to indicate if the response from device should be cached in
	 * the communication engine's processing module before calling
	 * processResponse of command processor.
	 * 
	 * @return boolean
	 */
	public boolean shouldResponseBeCached();

	/**
	 * This is to used to get a reference to the communication cache if response
	 * caching is set to true.
	 * 
	 * @return CommunicationCacheInterface refrence to the communication cache
	 */
	public CommunicationCacheInterface getCacheReference();

	/**
	 * This is called with the response of the device to the query command.
	 * 
	 * @param device
	 *            the reference to the device for which the query command is
	 *            being executed
	 * @param command
	 *            this is the actual command which was sent to the device
	 * @param response
	 *            raw string response from device
	 */
	public void processResponse(Model.Device device, String command, String response);

	/**
	 * This is called if any exception occurs while executing the query.
	 * 
	 * @param device
	 *            the reference to the device for which the query command is
	 *            being executed
	 * @param command
	 *            this is the actual command which was sent to the device
	 * @param ex
	 *            an exception object
	 */
	public void processException(Model.Device device, String command, Throwable ex);
}
