package com.cisco.smx.reporting.monitor.communication;

public final class CommunicationConstants {

	
	/**
	 * Request paths appended to the device's base address; multi-mode variants expect a context
	 * name after them.
	 */
	public static final String ASA_SINGLE_MODE_EXEC_URL = "/admin/exec";
	
	/**
	 * The trailing %20 is an encoded space, so the context name must be appended directly without
	 * another separator.
	 */
	public static final String ASA_MULTI_MODE_EXEC_URL = "/admin/exec/changeto%20context%20";
	
	/**
	 * The RDEP command follows the query parameter directly.
	 */
	public static final String IPS_RDEP_URL = "/cgi-bin/transaction-server?command=";
		
	/**
	 * The _8X variants call asdm_handler_once; the plain variants call asdm_handler.
	 */
	public static final String ASDMHANDLER_SINGLE_MODE_URL_8X= "/admin/asdm_handler_once";
	
	public static final String ASDMHANDLER_MULTI_MODE_URL_8X = "/admin/asdm_handler_once?context=";
	
	public static final String ASDMHANDLER_SINGLE_MODE_URL = "/admin/asdm_handler";
	
	public static final String ASDMHANDLER_MULTI_MODE_URL = "/admin/asdm_handler?context=";
	

	/**
	 * The key name to be used to store/retrieve Device object in the session
	 */
	public static final String DEVICE = "DEVICE";

	/**
	 * The key name to be used to store/retrieve Device Command Processor object
	 * in the session
	 */
	public static final String DEVICE_COMMAND_PROCESSOR = "DEVICE_COMMAND_PROCESSOR";

	/**
	 * The key name to be used to store/retrieve Command object in the session
	 */
	public static final String DEVICE_COMMAND = "DEVICE_COMMAND";

	/**
	 * The key name to be used to store/retrieve boolean as to whether or not to
	 * cache the response in the session.
	 */
	public static final String CACHE_RESPONSE = "CACHE_RESPONSE";
	
	/**
	 * The key name to be used to store/retrieve reference to the caching object
	 * in the session.
	 */
	public static final String CACHE_REFERENCE = "CACHE_REFERENCE";

	/**
	 * The key name to be used to store/retrieve the trust manager object
	 */
	public static final String COMMUNICATION_TRUSTMANAGER = "COMMUNICATION_TRUSTMANAGER";
	
	/**
	 * The key name to be used to store/retrieve the device command string.
	 */
	public static final String DEVICE_COMMAND_STRING = "DEVICE_COMMAND_STRING";

	/**
	 * The key name to be used to store/retrieve the read timeout task object
	 */
	public static final String HTTP_READ_TIMEOUTTASK = "HTTP_READ_TIMEOUTTASK";
	
	/**
	 * The key name to be used to store/retrieve other parameters in the session
	 */
	public static final String OTHER_ATTRIBUTES = "COMMUNICATION_OTHER_PARAMETERS_IN_SESSION";
	
	/**
	 * The key name to be used to store/retrieve the enable password flag
	 */
	public static final String IS_ENABLE_PASSWORD = "IS_ENABLE_PASSWORD";
	
	/**
	 * The key name to be used to store/retrieve the user password availability flag
	 */
	public static final String IS_USER_PASSWORD_AVAILABLE = "IS_USER_PASSWORD_AVAILABLE";
	
	/**
	 * The key name to be used to store/retrieve the HTTP GET request flag
	 */
	public static final String HTTP_GET_REQUEST = "HTTP_GET_REQUEST";
	
	/**
	 * The key name to be used to store/retrieve the ASDM request flag
	 */
	public static final String HTTP_ASDM_REQUEST = "HTTP_ASDM_REQUEST";

	/**
	 * Public and non-final, so any code can change this shared message.
	 */
	public static String genericCommEngineMessage = "Please refer to the log files for details.";
}
