/*
 * Loads communication.properties from the classpath once, during class initialization, and offers
 * typed getters for the engine's tuning values. Each getter returns a fixed default when its key
 * is absent and otherwise parses the stored text, so a non-numeric value throws
 * NumberFormatException at the call. If the resource is missing, the Properties object stays empty
 * and every getter yields its default.
 */
package com.cisco.smx.reporting.monitor.communication;

import com.cisco.smx.common.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CommunicationProperties {

	
	private static final String propertiesFile = "communication.properties";
	private static final Class<CommunicationProperties> clazz = CommunicationProperties.class;
	
	private static final String TIMEOUT_POOL_THREADCOUNT = "TIMEOUT_POOL_THREADCOUNT";
	private static final String DEVICE_CONNECTION_TIMEOUT = "DEVICE_CONNECTION_TIMEOUT";
	private static final String DEVICE_READ_TIME_OUT = "DEVICE_READ_TIME_OUT";
	private static final String DEVICE_READ_BUFFER_SIZE = "DEVICE_READ_BUFFER_SIZE";
	private static final String HTTP_S_PROCESSOR_COUNT = "HTTP_S_PROCESSOR_COUNT";
	private static final String SLEEP_INTERVAL_SYNCH_CALLS = "SLEEP_INTERVAL_SYNCH_CALLS";
	private static String commPropsPath = null;

	private static Properties communicationProperties = new Properties();
    
	static{

		commPropsPath = System.getProperty("COMM_PROPS_PATH");
		
		
	    InputStream in = null;

	    // getResourceAsStream returns null rather than throwing when the resource is absent, and
	    // the null check below handles that case.
	    try {
		in = CommunicationProperties.class.getClassLoader().getResourceAsStream(
				propertiesFile);
		// without the resource the getters fall back to their defaults
		if (in != null)
			communicationProperties.load(in);
	    } catch (FileNotFoundException e) {
		LogUtil.error(clazz, e);
	    } catch (IOException e) {
		LogUtil.error(clazz, e);
	    } finally {
	    
		// Closed in finally, so the stream is released whether load succeeded or threw.
		if (in != null) {
		    try {
		    	in.close();
	    	} catch (IOException e) {
		    
			e.printStackTrace();
		    }
		}
	
	    }
	}

	/**
	 * Defaults to 2 when the key is unset.
	 */
	public static int getTimeoutPoolThreadCount() {
	    String value = communicationProperties.
	        getProperty(CommunicationProperties.TIMEOUT_POOL_THREADCOUNT);
	    
	    if(value == null)
		return 2;
	    return Integer.parseInt(value);
	}

	
	/**
	 * Milliseconds, defaulting to 60000. The engine uses this both as the connector's connect
	 * timeout and as the delay before its connection timeout task runs.
	 */
	public static long getDeviceConnectionTimeout() {
	    String value = communicationProperties.getProperty(CommunicationProperties.DEVICE_CONNECTION_TIMEOUT);
	    
	    if(value== null)
		return 60000;
	    return Long.parseLong(value);
	}
	/**
	 * Defaults to 600; the engine passes it to MINA's reader idle time, which counts seconds.
	 */
	public static int getDeviceReadTimeout() {
	    String value = communicationProperties.getProperty(CommunicationProperties.DEVICE_READ_TIME_OUT);
	    
	    if(value== null)
	    	return 600;
	    return Integer.parseInt(value);
	}
	/**
	 * Size in bytes of the connector's read buffer, defaulting to 2048.
	 */
	public static int getDeviceReadBufferSize() {
	    String value = communicationProperties.getProperty(CommunicationProperties.DEVICE_READ_BUFFER_SIZE);
	    
	    if(value== null)
		return 2048;
	    return Integer.parseInt(value);
	}
	
	
	/**
	 * Sets how many NIO processors the engine's connector is built with; defaults to 2.
	 */
	public static int getParallelIOProcessorCount() {
	    String value = communicationProperties.getProperty(CommunicationProperties.HTTP_S_PROCESSOR_COUNT);
	    
	    if(value== null)
		return  2;
	    return Integer.parseInt(value);
	}
	
	
	/**
	 * Milliseconds between polls in the engine's immediate calls, defaulting to 1000.
	 */
	public static long getSleepIntervalForSynchronousCalls() {
	    String value = communicationProperties.getProperty(CommunicationProperties.SLEEP_INTERVAL_SYNCH_CALLS);
	    
	    if(value== null)
		return  1000L;
	    return Integer.parseInt(value);
	}
	
	
	
}
