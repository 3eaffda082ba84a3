package com.cisco.smx.reporting.monitor.communication;

import java.util.HashMap;
import java.util.Map;

import model.Model;

/**
 * This is the interface for executing commands on devices and retrieving data
 * from devices.
 */
public interface CommunicationEngineService {

	/**
	 * This string is the key in the params map in which the parent device
	 * object must be set, in case the given device object is a virtual device
	 * and one needs the original device object.
	 */
	public static final String PARENT_DEVICE_OBJ = "PARENT_DEVICE_OBJ";

	/**
	 * This is the key to set the custom connection timout to be used, when the
	 * underlying library supports it.
	 */
	public static final String CUSTOM_CONNECTION_TIMEOUT = "CUSTOM_CONNECTION_TIMEOUT";

	/**
	 * This is the key to set the custom read timout to be used, when the
	 * underlying library supports it.
	 */
	public static final String CUSTOM_READ_TIMEOUT = "CUSTOM_READ_TIMEOUT";

	/**
	 * This method lets the calling class check whether or not the service is
	 * ready to serve the requests.
	 * 
	 * @return true if the service has successfully initialized its components
	 */
	public boolean isInitialized();

	/**
	 * This method is used for executing the commands on a device. The command
	 * could be a tuple command or a write command. This method executes the
	 * command and calls the appropriate method to process the result. This is
	 * done through the implementation of the CommandProcessorInterface. If the
	 * retrieval fails, the processException() method of the same is called.
	 * 
	 * @param device
	 *            Device to which the connection has to be made. Cannot be null
	 * @param command
	 *            Command which should be executed on the device.
	 * @param commandProcessor
	 *            Processor to process the result returned by the device.
	 * @param trustManager
	 *            This parameter is made available in case the calling class
	 *            needs to override the trust decisions of this
	 *            CommunicationEngineService.
	 * @param params
	 *            Additional information passed on by the callers.
	 * @throws CommunicationException
	 */
	public void executeASACommand(Model.Device device, String command,
			CommandProcessorInterface commandProcessor,
			CommunicationTrustManager trustManager, Map<String, Object> params)
			throws CommunicationException;

	/**
	 * This method is used for executing the commands on a device. The command
	 * could be a tuple command or a write command. This method executes the
	 * command and returns the response. However the command may take time to
	 * execute.
	 * 
	 * @param device
	 *            Device to which the connection has to be made. Cannot be null
	 * @param command
	 *            Command which should be executed on the device.
	 * @param trustManager
	 *            This parameter is made available in case the calling class
	 *            needs to override the trust decisions of this
	 *            CommunicationEngineService.
	 * @param params
	 *            Additional information passed on by the callers.
	 * @return String
	 * @throws CommunicationException
	 */
	public String executeASACommandImmediate(Model.Device device, String command,
			CommunicationTrustManager trustManager, Map<String, Object> params)
			throws CommunicationException;

	/**
	 * This method is used for executing RDEP commands on the IPS device. The
	 * command could be a tuple command or a write command. This method executes
	 * the command and calls the appropriate method to process the result. This
	 * is done through the implementation of the CommandProcessorInterface. If
	 * the retrieval fails, the processException() method of the same is called.
	 * 
	 * @param device
	 *            Device to which the connection has to be made. Cannot be null
	 * @param command
	 *            Command which should be executed on the device.
	 * @param trustManager
	 *            This parameter is made available in case the calling class
	 *            needs to override the trust decisions of this
	 *            CommunicationEngineService.
	 * @throws CommunicationException
	 */
	public void executeIPSRDEPCommand(Model.Device device, String command,
			HashMap<String, String> params, CommandProcessorInterface processor,
			CommunicationTrustManager trustManager)
			throws CommunicationException;

	/**
	 * This method is used for executing RDEP commands on the IPS device and
	 * returns the response.
	 * 
	 * @param device
	 *            Device to which the connection has to be made. Cannot be null
	 * @param command
	 *            Command which should be executed on the device.
	 * @param trustManager
	 *            This parameter is made available in case the calling class
	 *            needs to override the trust decisions of this
	 *            CommunicationEngineService.
	 * @return String
	 * @throws CommunicationException
	 */
	public String executeIPSRDEPCommandImmediate(Model.Device device, String command,
			HashMap<String, String> params,
			CommunicationTrustManager trustManager)
			throws CommunicationException;

	/**
	 * This method is used for executing an ASDM handler on a device. This
	 * method executes the handler and calls the appropriate method to process
	 * the result. This is done through the implementation of the
	 * CommandProcessorInterface. If the retrieval fails, the
	 * processException() method of the same is called.
	 * 
	 * @param device
	 *            Device to which the connection has to be made. Cannot be null
	 * @param commandProcessor
	 *            Processor to process the result returned by the device.
	 * @param handlerType
	 *            the type of handler to be executed.
	 * @param trustManager
	 *            This parameter is made available in case the calling class
	 *            needs to override the trust decisions of this
	 *            CommunicationEngineService.
	 * @throws CommunicationException
	 */
	public void executeASDMHandler(Model.Device device,
			CommandProcessorInterface commandProcessor, String handlerType,
			CommunicationTrustManager trustManager, Map<String, Object> params)
			throws CommunicationException;

	/**
	 * This method is used for executing an ASDM handler on a device and
	 * returns the response. However the handler may take time to execute.
	 * 
	 * @param device
	 *            Device to which the connection has to be made. Cannot be null
	 * @param handlerType
	 *            the type of handler to be executed.
	 * @param trustManager
	 *            This parameter is made available in case the calling class
	 *            needs to override the trust decisions of this
	 *            CommunicationEngineService.
	 * @return String
	 * @throws CommunicationException
	 */
	public String executeASDMHandlerImmediate(Model.Device device,
			CommunicationTrustManager trustManager, String handlerType,
			Map<String, Object> params) throws CommunicationException;

	/**
	 * This method should be called to signal the service to clean up its
	 * resources.
	 * 
	 * @return boolean
	 */
	public boolean shutdown();
}
