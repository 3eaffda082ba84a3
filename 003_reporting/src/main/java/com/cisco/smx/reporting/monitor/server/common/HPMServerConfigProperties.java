/*
 * Reads hpm.properties and the optional hpm-config.properties from the classpath once, when the
 * class is first loaded, merges them into one table and answers string lookups from it. Load
 * errors are logged rather than thrown, so a failed load shows up later as null lookups.
 */
package com.cisco.smx.reporting.monitor.server.common;

import com.cisco.smx.common.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HPMServerConfigProperties implements HPMServerConfigParams 
{
	private static final String hpmDefaultProperties = "hpm.properties";
	private static final String hpmConfigProperties = "hpm-config.properties";
			
	private static final Class<?> clazz = HPMCommunicationProperties.class;
	
	/**
	 * Merged table, written only by the static block below.
	 */
	private static final Properties hpmFialProperty = new Properties();
	
	static {
		InputStream defaultpropin = null;
		InputStream configpropin = null;
			
		try {
			Properties hpmConfigProperty = new Properties();
			Properties hpmDefaultProperty = new Properties();
			defaultpropin = HPMServerConfigProperties.class.getClassLoader().getResourceAsStream(hpmDefaultProperties);
			configpropin = HPMServerConfigProperties.class.getClassLoader().getResourceAsStream(hpmConfigProperties);
			// hpm.properties must be present: a missing one gives a null stream and a
			// NullPointerException, and then nothing is merged. hpm-config.properties is optional.
			hpmDefaultProperty.load(defaultpropin);
			if (configpropin != null) {
				hpmConfigProperty.load(configpropin);
			}
			// Defaults are copied first and overrides second, so a key present in both files ends
			// up with the hpm-config.properties value; swapping these two lines would reverse
			// that.
			hpmFialProperty.putAll(hpmDefaultProperty);
			hpmFialProperty.putAll(hpmConfigProperty);
    	} catch (FileNotFoundException e) {
    		LogUtil.error(clazz, e);
    	} catch (IOException e) {
    		LogUtil.error(clazz, e);
    	} finally {
    		if (defaultpropin != null || configpropin != null){
				try {
					if(defaultpropin != null){
						defaultpropin.close();
					}
					if(configpropin != null){
						configpropin.close();
					}
				} catch (Exception e) {
					LogUtil.error(clazz, "Error Closing Stream", e);
				}                  	
			}
		}
	}
	
	public static String getConfigProperty(String property)
	{	
		// Null for a key found in neither file, or for every key when loading failed and the table
		// stayed empty.
		return (String) hpmFialProperty.get(property);
	}
	
	public static void main(String[] args)
	{
		System.setProperty("NMSROOT", "C:/Program Files (x86)/CSCOpx");
		getConfigProperty(HPM_DATA_COLLECTION_CACHE_DISK_PERSISTENT);
	}
}
