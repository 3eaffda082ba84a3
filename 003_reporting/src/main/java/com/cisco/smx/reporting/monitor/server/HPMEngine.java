package com.cisco.smx.reporting.monitor.server;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.device.DeviceUtils;
import com.cisco.smx.eventing.engine.common.DeviceInventory;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCacheManager;
import com.cisco.smx.reporting.monitor.server.common.xml.HpmInventoryManager;
import com.cisco.smx.reporting.monitor.server.datacollection.HPMDataCollectionServer;

import java.util.List;

import model.Model;

import org.springframework.context.ApplicationContext;

/**
 * Singleton that starts data collection: loads inventory, creates caches, then registers devices
 * with the data collection server.
 */
public class HPMEngine implements Runnable
{
	private static final String clazz = HPMEngine.class.getName();
	
	/**
	 * Lazily created and not synchronized, so concurrent first calls to getInstance could each
	 * build an instance.
	 */
	private static HPMEngine instance = null;

	private HPMDataCacheManager cacheMgr;
	
	private ApplicationContext context;
	
/*	HPM Engine can run in 2 modes: UNIT TEST MODE and PRODUCTION MODE
	(a) In the UNIT TEST MODE, rather than contacting DeviceInventory
	for the device inventory configured in NMS Server, a dummy device
	(configured in a properties file hpmunittest.properties) is added to
	the data collection server. (b) In the PRODUCTION MODE, devices are
	first fetched from device inventory and then added to data collection
	server. This mode is the default in which HPM runs, as UNIT TEST MODE
	is used only for development purpose */
	private HPMUTMode utMode;
	
	public static final int DEVICE_ADD = 1;
	public static final int DEVICE_UPDATE = 2;
	public static final int DEVICE_DELETE = 3;
	
	private HPMEngine()
	{
	}
	
	/**
	 * Returns null until getInstance has been called; lets callers avoid creating the engine as a
	 * side effect.
	 */
	public static HPMEngine getInstanceIfExists()
	{
		return instance;
	}
	
	public static HPMEngine getInstance()
	{
		if(instance == null)
		{
			instance = new HPMEngine();
		}
		
		return instance;
	}
	
	@Override
	public void run()
	{
		// Initialize the inventory manager
		HpmInventoryManager.getInstance().load();
		
		// Create and initialize the cache
		cacheMgr = HPMDataCacheManager.getInstance();
		// Caches are created before any device is added, so collection for the first device has
		// somewhere to store data.
		cacheMgr.createDataCaches();
		
		// Get the data collection server instance
		HPMDataCollectionServer dataCollectionServer = HPMDataCollectionServer.getInstance();
		
		// Check whether HPM Engine is in UNIT TEST MODE or regular mode
		if(utMode != null && utMode.getUnitTestMode().equalsIgnoreCase("true"))
		{
			LogUtil.info(clazz, "HPM Engine is in unit test mode");
			
			// Unit test mode needs setUTMode with a loader whose initialize has already run,
			// otherwise the dummy device is null.
			Model.Device utDevice = utMode.getUtDevice().getDummyDevice();
			LogUtil.info(clazz, "Adding dummy device: \n" + utMode.getUtDevice().toString());
		
			// Insert dummy device into device inventory
			DeviceInventory.getInstance().insertDevice(utDevice);
			
			// Add device to data collection server
			dataCollectionServer.addDevice(utDevice);
		}
		else
		{
			LogUtil.debug(clazz, "HPM Engine is NOT in unit test mode");
			
			// A null list is skipped silently, so the engine then starts with no devices and only
			// a debug line in the log.
			List<Model.Device> asaDevList = DeviceInventory.getInstance().getAllASADevices();
			if(asaDevList != null)
			{
				LogUtil.info(clazz, "+++++++ No. of ASA devices available in the system: "
		        						+ asaDevList.size());
		        
		        for(Model.Device device : asaDevList) {
		        	LogUtil.info(clazz, "Adding '" + device.getNameAddress() + "' to data collection server");
		        	
					// Add device to data collection server
					dataCollectionServer.addDevice(device);
		        }
			}
		}
	}
	
	/**
	 * Applies a single inventory change to the data collection server; a null device is ignored
	 * and an unknown operation is only logged.
	 */
	public void updateDataCollectionDevices(final Model.Device device, final int operation) {
		if(device == null) 
			return;
		
		// Get the data collection server instance
		final HPMDataCollectionServer dataCollectionServer = HPMDataCollectionServer.getInstance();
		
		switch(operation) {
		case DEVICE_ADD:
			// Devices reported as HA active are not added here.
			if (!DeviceUtils.isDeviceHAActive(device)) {
				LogUtil.info(clazz, "Adding new device: " + device.getNameAddress());
				dataCollectionServer.addDevice(device);
			} else {
				LogUtil.info(clazz, "Not adding new device because it is Active Device object: " + device.getNameAddress());
			}
			
			break;
		case DEVICE_UPDATE:
			LogUtil.info(clazz, "Updating device: " + device.getNameAddress());
			dataCollectionServer.modifyDevice(device);
			break;
		case DEVICE_DELETE:
			LogUtil.info(clazz, "Deleting device: " + device.getNameAddress());
			dataCollectionServer.deleteDevice(device);
			break;
		default:
			LogUtil.info(clazz, "Invalid operation type specified: " + operation);
		}
	}
	
	/**
	 * Calling this before run has set cacheMgr throws a NullPointerException.
	 */
	public void shutdown()
	{
		LogUtil.info(clazz, "HPM Engine shutting down");
		
		// Shutdown the caches
		cacheMgr.shutDownCache();
	}
	
	/**
	 * Builds its own engine instead of using getInstance, so the singleton stays unset and utMode
	 * is null, which means production mode.
	 */
	public static void main(String[] args)
	{
		HPMEngine engine = new HPMEngine();
		engine.run();
	}

	public void setUTMode(HPMUTMode utMode) {
		this.utMode = utMode;
	}
}
