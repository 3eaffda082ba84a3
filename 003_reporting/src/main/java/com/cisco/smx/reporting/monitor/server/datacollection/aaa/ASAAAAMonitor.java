package com.cisco.smx.reporting.monitor.server.datacollection.aaa;

import java.util.HashMap;

import model.Model;

/**
 * This class is used to keep the AAA status of ASAs.
 */

public class ASAAAAMonitor {

	/**
	 * Keyed by device UID, so two Device objects with the same UID share one entry; every access
	 * is through synchronized methods of the single instance.
	 */
	private HashMap<Long, Boolean> aaaStatus = new HashMap<Long, Boolean>();
	/**
	 * Created eagerly at class load, so every caller of getASAAAAMonitor shares this one map.
	 */
	private static ASAAAAMonitor aaaMonitor = new ASAAAAMonitor();

	private ASAAAAMonitor() {

	}

	public static ASAAAAMonitor getASAAAAMonitor() {

		return aaaMonitor;
	}

	/**
	 * Add the ASA device and set the AAA status to false.
	 * 
	 * @param device
	 */
	public synchronized void addDevice(Model.Device device) {

		// Re-adding a known device resets its status to false.
		aaaStatus.put(device.getUid(), false);
	}

	/**
	 * Remove the ASA device from AAAStatus.
	 * 
	 * @param device
	 */
	public synchronized void removeDevice(Model.Device device) {

		aaaStatus.remove(device.getUid());

	}

	/**
	 * Get the stored AAA status for the device; false if none is stored.
	 * 
	 * @param device
	 * @return
	 */
	public synchronized boolean getStoredAAAStatusForDevice(Model.Device device) {

		// A device never added or already removed reads as false, the same as a disabled one.
		Boolean aaa = this.aaaStatus.get(device.getUid());
		if (aaa != null)

			return aaa.booleanValue();
		else
			return false;

	}

	/**
	 * Get the AAA status for ASA device. Always returns false.
	 * 
	 * @param device
	 * @return boolean false.
	 */
	public boolean getAAAStatusForDevice(Model.Device device) {
		// Ignores the stored map entirely; callers wanting the tracked state must use
		// getStoredAAAStatusForDevice.
		return false;
	}

	/**
	 * Enable the AAA status for ASA device. Set the AAA flag as true.
	 * 
	 * @param device
	 */
	public synchronized void enableAAAStatusForDevice(Model.Device device) {

		// Also creates the entry if the device was never added.
		this.aaaStatus.put(device.getUid(), true);

	}

	/**
	 * Disable the AAA status for ASA device. Set the AAA flag as false.
	 * 
	 * @param device
	 */
	public synchronized void disableAAAStatusForDevice(Model.Device device) {

		this.aaaStatus.put(device.getUid(), false);
	}

	/**
	 * Get the device for AAA use; returns the given device unchanged.
	 * @param device
	 * @return
	 */
	public Model.Device getAAAModifiedDevice(Model.Device device) {
		
		return device;
		
	}
}
