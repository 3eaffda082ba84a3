package com.cisco.smx.reporting.monitor.server;

import com.cisco.smx.common.util.FileUtils;
import com.cisco.smx.common.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import model.Model;

// Loads the device object defined for unit test to perform unit
// testing of data collection at HPM server; for regular operations
// (i.e. for production use) HPM should fetch devices from device inventory
public class HPMUnitTestDeviceLoader {
	
	/**
	 * Used only as the log source name for this loader.
	 */
	private String clazz = "HPMUnitTestDevice.class";
	
	// Only one device is supported for data collection for now
	private Model.Device dummyDevice;
	
	public Model.Device getDummyDevice() {
		return dummyDevice;
	}

	public void setDummyDevice(Model.Device dummyDevice) {
		this.dummyDevice = dummyDevice;
	}
	
	// Initializes the dummy device
	public void initialize() {
		
		// Load hpm unit test properties file
		String hpmUTPropertiesFile = "hpmunittest.properties";
		
		InputStream in = null;
		
		Properties hpmUnittestProperties = new Properties();
		
		// A missing or unreadable file is only logged, and the empty Properties then fails at the
		// parseLong below.
		try {
			in = FileUtils.loadFile(hpmUTPropertiesFile);				
			hpmUnittestProperties.load(in);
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
		
		// Create the unit test device
		// Read values from the properties file which would
		// be used for the device object
		long deviceId = Long.parseLong(hpmUnittestProperties.getProperty("deviceid"));
		String ipAddress = hpmUnittestProperties.getProperty("ipaddress");
		String hostName = hpmUnittestProperties.getProperty("hostname");
		String userName = hpmUnittestProperties.getProperty("username");
		String password = hpmUnittestProperties.getProperty("password");
		// deviceid and port must be present and numeric or initialize throws
		// NumberFormatException.
		int port = Integer.parseInt(hpmUnittestProperties.getProperty("port"));
		
		createDummyDevice(deviceId, ipAddress, hostName, userName, password, port);
	}

	// Creates the dummy device
	private void createDummyDevice(long deviceId, String ipAddress, String hostName,
									String userName, String password, int port) {
		Model.Device.Builder builder = Model.Device.newBuilder();
		
		builder.setUid(deviceId);
		builder.setNameAddress(ipAddress);
		builder.setHostname(hostName);
		// The hardware type is always ASA, in line with production mode, which collects only ASA
		// devices.
		builder.setHwType(Model.Device.Hw_type.ASA);
		builder.setPassword(password);
		builder.setUsername(userName);
		builder.setPort(port);
		
		// Create the final object
		dummyDevice = builder.build();
	}
	
	// Password is masked, as this text is written to the log
	@Override
	public String toString() {
		// Throws NullPointerException if initialize has not built the device yet.
		return 	"Device ID: " + dummyDevice.getUid() +
				", IP Address: " + dummyDevice.getNameAddress() +
				", Username: " + dummyDevice.getUsername() +
				", Password: " + "********" +
				", Port: " + dummyDevice.getPort();
	}
}
