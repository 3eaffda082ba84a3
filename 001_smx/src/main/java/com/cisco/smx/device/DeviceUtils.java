package com.cisco.smx.device;

import com.cisco.smx.eventing.engine.common.DeviceInventory;

import model.Model;

/**
 * Questions about devices of the inventory.
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * A logical device is the HA pair that member (ASA) devices of the inventory name as their
	 * multi-device logical parent; the model carries no other mark of it.
	 */
	public static boolean isLogicalDevice(Model.Device device) {
		// A device with a logical parent is itself a member, never the pair.
		if (device.hasMultiDeviceLogicalParent()) {
			return false;
		}
		// Scans all ASA devices of the inventory on every call.
		for (Model.Device member : DeviceInventory.getInstance().getAllASADevices()) {
			if (member.hasMultiDeviceLogicalParent()
					&& member.getMultiDeviceLogicalParent().getRefUid() == device.getUid()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDeviceHAStandby(Model.Device device) {
		return device.getMultiDeviceRole() == Model.Device.Multi_device_role.HA_STANDBY;
	}

	public static boolean isDeviceHAActive(Model.Device device) {
		return device.getMultiDeviceRole() == Model.Device.Multi_device_role.HA_ACTIVE;
	}

	/** "label (address)" of the inventory's device with this uid, or "Unknown device (uid)". */
	public static String getTextDescriptionForDevice(long uid) {
		Model.Device device = DeviceInventory.getInstance().getDeviceByDeviceId(uid);
		// A uid missing from the inventory still gets a text, not null.
		if (device == null) {
			return "Unknown device (" + uid + ")";
		}
		return device.getLabel() + " (" + device.getNameAddress() + ")";
	}
}
