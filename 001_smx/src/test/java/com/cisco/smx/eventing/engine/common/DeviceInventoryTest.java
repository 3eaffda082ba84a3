/*
 * Exercises the device inventory through its single shared instance. It covers lookups by address,
 * id and name after an insert, and their removal after a delete. It also covers how a
 * high-availability standby member resolves to its logical pair, and the placeholder device
 * returned when lookups are off. Every test removes the devices it adds or restores the lookup
 * flag, because all of them share that one instance.
 */
package com.cisco.smx.eventing.engine.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.net.InetAddress;

import model.Model;

import org.junit.Test;

public class DeviceInventoryTest {

	/**
	 * Builds an ASA device whose label also serves as hostname; the name lookup in the first test
	 * finds it by that label.
	 */
	private static Model.Device device(long uid, String address, String label) {
		return Model.Device.newBuilder().setUid(uid).setNameAddress(address).setLabel(label)
				.setHostname(label).setHwType(Model.Device.Hw_type.ASA).build();
	}

	/**
	 * A reference to another device by uid, used below for the logical parent and parent links.
	 */
	private static Model.Ref ref(long uid) {
		return Model.Ref.newBuilder().setRefUid(uid).build();
	}

	@Test
	public void insertLookUpAndDelete() {
		DeviceInventory inventory = DeviceInventory.getInstance();
		Model.Device dev = device(101, "192.0.2.101", "dev-101");
		inventory.insertDevice(dev);
		assertSame(dev, inventory.getDeviceByIpAddr("192.0.2.101"));
		assertSame(dev, inventory.getDeviceByDeviceId(101));
		assertSame(dev, inventory.getDeviceByDeviceName("dev-101"));

		inventory.deleteDevice(dev);
		assertNull(inventory.getDeviceByIpAddr("192.0.2.101"));
		assertNull(inventory.getDeviceByDeviceId(101));
	}

	@Test
	public void haStandbyMemberMapsToItsLogicalDevice() throws Exception {
		DeviceInventory inventory = DeviceInventory.getInstance();
		// The standby at uid 201 names uid 200 both as logical parent and as parent. The lookups
		// below expect it to resolve to 200 for its address and for licensing.
		Model.Device standby = device(201, "192.0.2.201", "unit-b").toBuilder()
				.setMultiDeviceRole(Model.Device.Multi_device_role.HA_STANDBY)
				.setMultiDeviceLogicalParent(ref(200)).setParentDevice(ref(200)).build();
		Model.Device pair = device(200, "192.0.2.200", "pair");
		// The member comes first, so the logical device takes over its address.
		inventory.insertDevice(standby);
		inventory.insertDevice(pair);

		InetAddress standbyAddress = InetAddress.getByName("192.0.2.201");
		assertSame(pair, inventory.getDeviceByInetAddr(standbyAddress));
		assertSame(standby, inventory.getStandbyCXByInetAddrInHA(standbyAddress));
		assertSame(standby, inventory.getStandbyDeviceByIdInHA(201L));
		assertEquals(Long.valueOf(200), inventory.getLicensableIdForDevice(201L));

		// Both devices are removed so later tests see neither; afterwards the standby lookup by
		// address gives null.
		inventory.deleteDevice(standby);
		inventory.deleteDevice(pair);
		assertNull(inventory.getStandbyCXByInetAddrInHA(standbyAddress));
	}

	@Test
	public void dummyDeviceWhenLookupIsOff() {
		DeviceInventory inventory = DeviceInventory.getInstance();
		inventory.setDoLookup(false);
		try {
			Model.Device dummy = inventory.getDeviceByDeviceId(5);
			assertEquals("0.0.0.0", dummy.getNameAddress());
			assertEquals(Model.Device.Hw_type.ASA, dummy.getHwType());
		} finally {
			inventory.setDoLookup(true);
		}
	}
}
