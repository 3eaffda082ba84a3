/*
 * Holds the unit-test switch and the device loader that HPMEngine reads; only the text "true", in
 * any letter case, makes it add the loader's dummy device.
 */
package com.cisco.smx.reporting.monitor.server;

// HPM UT (Unit Test) mode definition and properties
public class HPMUTMode {
	
	private String unitTestMode;
	private HPMUnitTestDeviceLoader utDevice;
	
	public String getUnitTestMode() {
		return unitTestMode;
	}
	
	public void setUnitTestMode(String unitTestMode) {
		this.unitTestMode = unitTestMode;
	}

	public HPMUnitTestDeviceLoader getUtDevice() {
		return utDevice;
	}

	public void setUtDevice(HPMUnitTestDeviceLoader utDevice) {
		this.utDevice = utDevice;
	}
}
