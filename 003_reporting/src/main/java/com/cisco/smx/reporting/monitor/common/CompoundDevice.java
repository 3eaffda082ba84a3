/*
 * Groups sub-devices under one serial number, keyed by uid in a LinkedHashMap. Null devices and
 * null or empty lists are skipped, and adding a device whose uid is already present replaces the
 * stored object but keeps its first-insertion position.
 */
package com.cisco.smx.reporting.monitor.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import model.Model;

/**
 * Class represents a compound device. Holds references to its individual
 * sub-devices.
 */
public class CompoundDevice {
	private String serialNumber;

	private LinkedHashMap<Long, Model.Device> subDevices;

	public CompoundDevice(String SerialNumber) {
		this.serialNumber = SerialNumber;
		this.subDevices = new LinkedHashMap<Long, Model.Device>();
	}

	public void addSubDevice(Model.Device subDevice) {
		if (subDevice != null) {
			subDevices.put(Long.valueOf(subDevice.getUid()), subDevice);
		}
	}

	public void addSubDevices(List<Model.Device> subDeviceList) {
		if (subDeviceList != null && subDeviceList.size() > 0) {
			Iterator<Model.Device> subDeviceIterator = subDeviceList.iterator();
			while (subDeviceIterator.hasNext()) {
				Model.Device subDevice = subDeviceIterator.next();
				if (subDevice != null) {
					subDevices.put(Long.valueOf(subDevice.getUid()), subDevice);
				}
			}
		}
	}

	/**
	 * Membership compares uid only, so a different object with the same uid counts as a member.
	 */
	public boolean isMember(Model.Device subDevice) {
		if (subDevice != null
				&& subDevices.containsKey(Long.valueOf(subDevice.getUid()))) {
			return true;
		}
		return false;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public List<Model.Device> getSubDevices() {
		// Returns a new list in insertion order; changing it does not change the stored devices.
		List<Model.Device> subDeviceList = new ArrayList<Model.Device>();
		subDeviceList.addAll(subDevices.values());
		return subDeviceList;
	}
}
