package com.cisco.smx.reporting.monitor.server.common;

import com.cisco.smx.common.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Static accessors for hpmcommunication.properties; each getter falls back to a built-in default
 * when its key is absent.
 */
public class HPMCommunicationProperties {
	
	// Constants
	private static final String hpmPropertiesFile = "hpmcommunication.properties";
	private static final Class<?> clazz = HPMCommunicationProperties.class;
	
	// Properties
	private static final String HPM_COLLECTOR_SLEEP_INTERVAL = "HPM_COLLECTOR_SLEEP_INTERVAL";
	private static final String HPM_ACTIVE_DEVICE_INTERVAL = "HPM_ACTIVE_DEVICE_INTERVAL";
	private static final String HPM_PASSIVE_DEVICE_INTERVAL = "HPM_PASSIVE_DEVICE_INTERVAL";	
	private static final String HPM_ACTIVE_LAZY_SKIPCYCLE = "HPM_ACTIVE_LAZY_SKIPCYCLE";
	private static final String HPM_PASSIVE_LAZY_SKIPCYCLE = "HPM_PASSIVE_LAZY_SKIPCYCLE";
	private static final String HPM_SCHEDULER_THREADCOUNT = "HPM_SCHEDULER_THREADCOUNT";
	private static final String HPM_NUM_PARALLEL_CONNS = "HPM_NUM_PARALLEL_CONNS";
	private static final String HPM_NUM_PARALLEL_CONTEXTS = "HPM_NUM_PARALLEL_CONTEXTS";
	private static final String HPM_NUM_PARALLEL_CONNS_CONTEXT = "HPM_NUM_PARALLEL_CONNS_CONTEXT";
	private static final String HPM_ASA_SERIAL_ACCESS_VERSIONS = "HPM_ASA_SERIAL_ACCESS_VERSIONS";
	private static final String HPM_ASA_SERIAL_NUMBER_FETCH_RETRY_INTERVAL = "HPM_ASA_SERIAL_NUMBER_FETCH_RETRY_INTERVAL";
	private static final String HPM_ENABLE_ASA_CERT_VALIDATION = "enableASACertificateValidation";
	private static final String HPM_MULTICONTEXT_DELAY_BETWEEN_CONTEXTS =  "HPM_MULTICONTEXT_DELAY_BETWEEN_CONTEXTS";
	private static final String HPM_PROCESSOR_THREADS = "HPM_PROCESSOR_THREADS";
	private static final String HPM_PROCESSOR_EOP_THREAD_SLEEP_INTERVAL = "HPM_PROCESSOR_EOP_THREAD_SLEEP_INTERVAL";
	
	// Loads properties from the HPMCommunication properties file
	private static String nmsRoot = null;
	/**
	 * Loaded once, when the class is first initialized; file changes need a restart to take
	 * effect.
	 */
	private static Properties hpmProperties = new Properties();
	
	static {
		InputStream in = null;
		
		nmsRoot = System.getProperty("NMSROOT");
		try {
			in = HPMCommunicationProperties.class.getClassLoader().getResourceAsStream(hpmPropertiesFile);
			// If the resource is not on the classpath, in is null and the built-in
			// defaults are used.
			if (in != null)
				hpmProperties.load(in);
    	} catch (FileNotFoundException e) {
    		LogUtil.error(clazz, e);
    	} catch (IOException e) {
    		LogUtil.error(clazz, e);
    	} finally {
    		if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}                  	
		}
	}
	
	// HPM Collector's sleep interval in milliseconds
	public static long getHPMCollectorSleepInterval() {
		String value = hpmProperties.getProperty(HPM_COLLECTOR_SLEEP_INTERVAL);
		if(value == null)
		{
			// Default value to be used
			return 60 * 1000; // 1 minute
		}
		
		// A present but non-numeric value throws NumberFormatException; only a missing key yields
		// the default.
		return Long.parseLong(value);
	}

	// HPM Active Device's polling interval in milliseconds
	public static long getHPMActiveDeviceInterval() {
		String value = hpmProperties.getProperty(HPM_ACTIVE_DEVICE_INTERVAL);
		if(value == null)
		{
			// Default value to be used
			return 60 * 1000; // 1 minute
		}
		return Long.parseLong(value);
	}
	
	// Passive device polling interval in milliseconds
	public static long getHPMPassiveDeviceInterval() {
		String value = hpmProperties.getProperty(HPM_PASSIVE_DEVICE_INTERVAL);
		if(value == null)
		{
			// Default value to be used
			return 15 * 60 * 1000; // 15 minutes
		}
		// Example: 15 * 60 * 1000 = 900000 ms, fifteen times the active default of 60000 ms.
		return Long.parseLong(value);
	}
	
	public static int getActiveLazyPollSkipCycle() {
		String value = hpmProperties.getProperty(HPM_ACTIVE_LAZY_SKIPCYCLE);
		if(value == null)
		{
			// Default value to be used
			return 3;
		}
		return Integer.parseInt(value);
	}
	
	public static int getPassiveLazyPollSkipCycle() {
		String value = hpmProperties.getProperty(HPM_PASSIVE_LAZY_SKIPCYCLE);
		if(value == null)
		{
			// Default value to be used
			return 3;
		}
		return Integer.parseInt(value);
	}
	
	public static int getHPMSchedulerCount() {
		String value = hpmProperties.getProperty(HPM_SCHEDULER_THREADCOUNT);
		if(value == null)
		{
			// Default value to be used
			return 10;
		}
		return Integer.parseInt(value);
	}
	
	public static int getHPMParallelConnsToDevice() {
		String value = hpmProperties.getProperty(HPM_NUM_PARALLEL_CONNS);
		if(value == null)
		{
			// Default value to be used
			return 5;
		}
		return Integer.parseInt(value);
	}
	
	public static int getHPMParallelContextsPerDevice() {
		String value = hpmProperties.getProperty(HPM_NUM_PARALLEL_CONTEXTS);
		if(value == null)
		{
			// Default value to be used
			return 5;
		}
		return Integer.parseInt(value);
	}
	
	public static int getHPMParallelConnsPerContext() {
		String value = hpmProperties.getProperty(HPM_NUM_PARALLEL_CONNS_CONTEXT);
		if(value == null)
		{
			// Default value to be used
			return 1;
		}
		return Integer.parseInt(value);
	}
	
	public static int getHpmProcessorThreads() {
		String value = hpmProperties.getProperty(HPM_PROCESSOR_THREADS);
		if(value == null)
		{
			// Default value to be used
			return 2;
		}
		return Integer.parseInt(value);
	}
	
	public static int getHpmProcessorEopThreadSleepInterval() {
		String value = hpmProperties.getProperty(HPM_PROCESSOR_EOP_THREAD_SLEEP_INTERVAL);
		if(value == null)
		{
			// Default value to be used
			return 5;
		}
		// Unlike the other intervals, this default carries no unit in its name or comment.
		return Integer.parseInt(value);
	}
	
	public static long getHPMMultiContextDelayBetweenContexts() {
		String value = hpmProperties.getProperty(HPM_MULTICONTEXT_DELAY_BETWEEN_CONTEXTS);
		if(value == null)
		{
			// Default value of 500 milliseconds to be used
			return 500;
		}
		return Long.parseLong(value);
	}
	
	// This method checks whether any of the configured versions matches 
	// the version of the device;
	public static boolean isASAVersionForSequentialAccess(String version) {
		
		// A comma-separated list, for example "8.2(1), 8.3(2)" matches "8.3(2)" because each entry
		// is trimmed; the version passed in is not trimmed and must not be null.
		String value = hpmProperties.getProperty(HPM_ASA_SERIAL_ACCESS_VERSIONS);
		// No version configured - return false as default action
		if(value == null || value.length() <= 0) {			
			return false;
		}
		
		// Versions may be passed as comma separated list
		String[] versions = value.split(",");
		
		// Checks the version one by one and if it matches
		// any configured version, then returns true
		for(int i=0; i<versions.length; i++) {
			if (version.equals(versions[i].trim()))
				return true;
		}
		
		return false;
	}
	
	public static long getASASerialNumberRetryInterval()
	{
		String value = hpmProperties.getProperty(HPM_ASA_SERIAL_NUMBER_FETCH_RETRY_INTERVAL);
		if(value == null)
		{
			// Default value of 5 minutes to be used
			return 5 * 60 * 1000;
		}
		
		return Long.parseLong(value);
	}
	
	public static boolean isASACertValidationEnabled() {
		String value = hpmProperties.getProperty(HPM_ENABLE_ASA_CERT_VALIDATION);
		if(value == null)
		{
			// Default false to be used
			// No certificate validation
			return false;
		}
		// Only "true" in any letter case turns validation on; any other value leaves it off.
		return value.equalsIgnoreCase("true");
		
	}
}
