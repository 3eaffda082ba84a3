/*
 * Keeps one shared in-memory inventory of devices, indexed by address, uid and label, plus HA
 * views that track member addresses and the standby ASA of each logical group. insertDevice maps
 * an address to the device itself, or, for a member of a multi-device group, to its logical
 * parent, and records the member in the HA map. deleteDevice and updateDevice undo and redo that
 * work under the same lock. When lookups are disabled, several getters return a placeholder device
 * instead of reading the maps.
 */
package com.cisco.smx.eventing.engine.common;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.device.DeviceUtils;
import com.cisco.smx.device.HADevice;
import com.cisco.smx.eventing.engine.util.EvSystemProps;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import model.Model;

public class DeviceInventory {

	private static final String _clazz = DeviceInventory.class.getName();
    private HashMap<InetAddress, Model.Device> _ipToDeviceMap;
    private HashMap<InetAddress ,HADevice> _ipToDeviceMapInHA;
    private HashMap<Long, Model.Device> _idToStandbyASADeviceMapInHA;
    private HashMap<Long, Model.Device> _idToDeviceMap;
    private HashMap<String, Model.Device> _nameToDeviceMap;
    private final Model.Device _dummyDevice;
	private boolean _doLookup = true;
	private long _localDeviceUid = 0;
	
	
	private DeviceInventory(){
		Model.Device.Builder devBuilder = Model.Device.newBuilder();
		devBuilder.setUid(0);
		devBuilder.setNameAddress("0.0.0.0");
		devBuilder.setHwType(Model.Device.Hw_type.ASA);
		
		_dummyDevice = devBuilder.build();
		
		

		_ipToDeviceMap = new HashMap<InetAddress, Model.Device>();
		_ipToDeviceMapInHA = new HashMap<InetAddress, HADevice>();
		_idToStandbyASADeviceMapInHA = new HashMap<Long, Model.Device>();
		_idToDeviceMap = new HashMap<Long, Model.Device>();
		_nameToDeviceMap = new HashMap<String, Model.Device>();		
		
	}
	
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static DeviceInventory inventory = new DeviceInventory();
	
	public static DeviceInventory getInstance(){
		return inventory;
	}
	
	public void setDoLookup(boolean doLook){
		_doLookup = doLook;
	}
	
	/**
	 * getByName may perform a DNS lookup for a hostname; an unresolvable name is logged and yields
	 * null.
	 */
	public Model.Device getDeviceByIpAddr(String ip) {
	    InetAddress inet;
	    Model.Device ret = null;
		try {
			inet = InetAddress.getByName(ip);
			ret = getDeviceByInetAddr(inet);
		} catch (UnknownHostException e) {
			LogUtil.error(_clazz, "Namelookup failed for " + ip
					+ ". Not adding this device.", e);
		}
		return ret;
	}	
	
	public Model.Device getDeviceByInetAddr(InetAddress inet) {
		// The address of a group member maps to its logical parent, so the result can be the group
		// device rather than the device that owns the address.
		return _doLookup ? _ipToDeviceMap.get(inet) : _dummyDevice;
	}
	public HADevice getDeviceByInetAddrInHA(InetAddress inet) {
			return _doLookup ? _ipToDeviceMapInHA.get(inet)  : null;
	}

	/**
	 * Returns the actual device only when its current HA role is standby, otherwise null
	 */
	public Model.Device getStandbyCXByInetAddrInHA(InetAddress inet) {
		// The role checked here is the one that addStandbyASADeviceByIdInHA keeps current; with
		// lookups off the result is null, not the placeholder.
		if (_doLookup) {
			HADevice device = _ipToDeviceMapInHA.get(inet);
			if (device != null && device.getCurrentRole().equals(Model.Device.Multi_device_role.HA_STANDBY)) {
				return device.getActualDevice();
			}
		return null;
		} else
		return null;
	}

	public Model.Device getStandbyDeviceByIdInHA(Long uid){
		return _doLookup ? _idToStandbyASADeviceMapInHA.get(uid) : _dummyDevice;
	}
	/**
	 * Keeps at most one standby per logical parent, and the device must have a logical parent.
	 * Example: parent 10 has standby 21 stored, and 22 arrives. Entry 21 is removed and 22 is
	 * stored. HA entries whose uid or parent uid is 22 become HA_STANDBY, and those matching 21
	 * become HA_ACTIVE.
	 */
	public void addStandbyASADeviceByIdInHA(Model.Device device){
		Long deviceParentUid = device.getMultiDeviceLogicalParent().getRefUid();
		Long currentStandbyUid = device.getUid();
		Long oldStandbyUid = null;
		for(Map.Entry<Long, Model.Device> itemDevice :_idToStandbyASADeviceMapInHA.entrySet()){
			Model.Device existingDevice = itemDevice.getValue();
			if(existingDevice.hasMultiDeviceLogicalParent()
					&& deviceParentUid == existingDevice.getMultiDeviceLogicalParent().getRefUid()){
				oldStandbyUid = existingDevice.getUid();
				_idToStandbyASADeviceMapInHA.remove(oldStandbyUid);
				// Leaving the loop right after the removal keeps the HashMap iterator from being
				// advanced after the map changed, which would throw
				// ConcurrentModificationException.
				break;
			}
		}
		// Add the standby device to Standby map in HA
		_idToStandbyASADeviceMapInHA.put(currentStandbyUid, device);		
		for(Map.Entry<InetAddress, HADevice> item :_ipToDeviceMapInHA.entrySet()){
			HADevice itemDevice = item.getValue();
			if(itemDevice.getParentUid().equals(currentStandbyUid) ||
					itemDevice.getUid().equals(currentStandbyUid)){
				itemDevice.setCurrentRole(Model.Device.Multi_device_role.HA_STANDBY);
			}else if(oldStandbyUid != null &&
					(itemDevice.getParentUid().equals(oldStandbyUid) 
					|| itemDevice.getUid().equals(oldStandbyUid))){
					itemDevice.setCurrentRole(Model.Device.Multi_device_role.HA_ACTIVE);
			}
		}
	}
	
	public Model.Device getDeviceByDeviceId(long id) {
		if(_doLookup){
			// Ids of zero or below return null, so the placeholder's uid 0 never matches a real
			// entry.
			return id <= 0 ? null : _idToDeviceMap.get(id);
		}else{
			return _dummyDevice;
		}
	}

	public void logInventoryDump() {
		if (LogUtil.getLogger().isLoggable(Level.INFO)) {
			StringBuilder sb = new StringBuilder("\n");
			for(Model.Device device : _ipToDeviceMap.values()){
				sb.append(device.getNameAddress() + "-->" + device.getUid() +"\n");
			}			
			LogUtil.info(_clazz, sb.toString());
		}
	}

	/**
	 * Insert a new device into the device inventory. Replace the old device if the device's address conflicts.
	 * @param device the new device
	 */
	public synchronized void insertDevice(Model.Device device) {
		LogUtil.debug(_clazz, "INSERTing uid=" + device.getUid() + " name=" + device.getHostname());
		try {
			InetAddress inet = InetAddress.getByName(device.getNameAddress());
			Model.Device oldDevice = getDeviceByInetAddr(inet);
			// An address conflict evicts the earlier device from the address, uid, label and HA
			// address maps before the new one is placed.
			if (oldDevice != null) {
				_ipToDeviceMap.remove(inet);
				_idToDeviceMap.remove(oldDevice.getUid());
				_nameToDeviceMap.remove(oldDevice.getLabel());
				_ipToDeviceMapInHA.remove(inet);
			}
			// A logical device picks up members inserted before it and maps their addresses to
			// itself. Its own address is not put in the address map in this branch, so members and
			// parent may arrive in either order.
			if (DeviceUtils.isLogicalDevice(device)) {				
				// Map the addresses of the already known members to the logical device
				for (Map.Entry<Long, Model.Device> itemDevice : _idToDeviceMap.entrySet()) {
					Model.Device addedDevice = itemDevice.getValue();
					if (addedDevice.hasMultiDeviceLogicalParent() && device.getUid() == addedDevice.getMultiDeviceLogicalParent().getRefUid()) {
						InetAddress inetAddedDevice = InetAddress.getByName(addedDevice.getNameAddress());
						_ipToDeviceMap.put(inetAddedDevice, device); 
						
						// HA implementations
						HADevice newDevice =new HADevice(addedDevice);						
						_ipToDeviceMapInHA.put(inetAddedDevice, newDevice);
						if(addedDevice.getHwType().equals(Model.Device.Hw_type.ASA) && DeviceUtils.isDeviceHAStandby(addedDevice)){
							addStandbyASADeviceByIdInHA(addedDevice);
						}
						// end HA
					}
				}	
			} else if (device.hasMultiDeviceLogicalParent()) {				
				Model.Device logicalParent = getDeviceByDeviceId(device.getMultiDeviceLogicalParent().getRefUid());
				// With lookups off, getDeviceByDeviceId returns the placeholder, so this check
				// keeps members from mapping to it. In either case the member is still added to
				// the uid and label maps below.
				if (logicalParent != null && !logicalParent.equals(_dummyDevice)) {
					_ipToDeviceMap.put(inet, logicalParent);
					// HA Implementations
					HADevice newDevice = new HADevice(device);
					_ipToDeviceMapInHA.put(inet,newDevice);		
					if(device.getHwType().equals(Model.Device.Hw_type.ASA) && DeviceUtils.isDeviceHAStandby(device)){
						addStandbyASADeviceByIdInHA(device);						
					}
					// end HA
				} else {
					LogUtil.warn(_clazz, "Logical Parent lookup failed for " + device.getHostname() + "Not adding this device");
				}
			} else {
				_ipToDeviceMap.put(inet, device);
			}
			_idToDeviceMap.put(device.getUid(), device);
			_nameToDeviceMap.put(device.getLabel(), device);
		} catch (UnknownHostException e) {
			LogUtil.error(_clazz, "Namelookup failed for " + device.getHostname() + "Not adding this device", e);
		}
		logInventoryDump();
	}

	public synchronized void deleteDevice(Model.Device device) {
		LogUtil.debug(_clazz, "DELETing uid=" + device.getUid());
		// The address comes from the stored copy, so it must be read before the uid entry is
		// removed. An unknown uid gives null, and removing a null key from a HashMap does nothing.
		InetAddress inet =  getInetAddressForDevice(device.getUid());
		_ipToDeviceMap.remove(inet);
		_idToDeviceMap.remove(device.getUid());
		_nameToDeviceMap.remove(device.getLabel());
		//HA Interfaces
		_ipToDeviceMapInHA.remove(inet);
		_idToStandbyASADeviceMapInHA.remove(device.getUid());
		
		logInventoryDump();
	}

	public synchronized void updateDevice(Model.Device device) {
		LogUtil.debug(_clazz, "UPDATINGing uid=" + device.getUid() + " name=" + device.getHostname());
		// Both calls take the same monitor again, which Java allows because the lock is reentrant.
		// The dump is therefore logged up to three times per update.
		deleteDevice(device);
		insertDevice(device);
		logInventoryDump();
	}

	private InetAddress getInetAddressForDevice(long uid) {
		InetAddress ret = null;
		Model.Device device = _idToDeviceMap.get(uid);
		if (device != null) {
			try {
				ret = InetAddress.getByName(device.getNameAddress());
			} catch (UnknownHostException e) {
				LogUtil.error(_clazz, "Invalid device address to be deleted: " + device.getNameAddress() + " Exception " + e.getMessage());
			}
		}
		return ret;
	}

	public Model.Device getDeviceByDeviceName(String devName) {
		return _nameToDeviceMap.get(devName);
	}

	/**
	 * @return list of ASA devices
	 */
	public List<Model.Device> getAllASADevices(){

		List<Model.Device> asaDevList = new ArrayList<Model.Device>();
		for (Model.Device device : _idToDeviceMap.values()){
			if (device.getHwType() == Model.Device.Hw_type.ASA){
				LogUtil.debug(_clazz,"Adding an ASA device to list: ", device.getNameAddress(), null);
				asaDevList.add(device);
			}
		}
		return asaDevList;
	}

	/**
	 * Returns any device in the inventory or DummyDevice if there are no valid entries
	 */
	public Model.Device getDefaultDevice() {
		if (_ipToDeviceMap.size() > 0) {
			// HashMap order is unspecified, so which device comes back is arbitrary when several
			// exist.
			return _ipToDeviceMap.values().iterator().next();
		} else {
			return _dummyDevice;
		}
	}

	public void setLocalDeviceUid(long deviceUid){
		_localDeviceUid = deviceUid;
	}
	
	public long getLocalDeviceUid(){
		// The result depends on the mode. In unmanaged mode it is any inventory device's uid. In
		// MDM mode it is the first SMX-type device, or else the stored value after an error is
		// logged. In other modes it is the value from setLocalDeviceUid.
		if (EvSystemProps.smxMode == EvSystemProps.SmxMode.FALCON_UNMANAGED) {
			return getDefaultDevice().getUid();
		}else if (EvSystemProps.smxMode == EvSystemProps.SmxMode.MDM) { // MDM case, return the smx's uid.
			for(Model.Device device : _idToDeviceMap.values()){
				if (device.getHwType() == Model.Device.Hw_type.SMX)
					return device.getUid();
			}
			LogUtil.error(_clazz, "None of the devices in the device inventory have HW type = SMX");
		}

		return _localDeviceUid;
	}
	
	
	
	/**
	 * Climbs parent links first, then logical-parent links, and returns the last id reached even
	 * when that id is not in the inventory. Example: a module with id 5 and parent 3, where 3
	 * belongs to logical group 9, gives 9. With lookups off, the placeholder has neither link, so
	 * the input id comes back.
	 */
	public Long getLicensableIdForDevice(Long deviceId) {
		long parentId = deviceId;
		Model.Device device = getDeviceByDeviceId(parentId);
		while(device != null && device.hasParentDevice()){
			parentId = device.getParentDevice().getRefUid();
			device = getDeviceByDeviceId(parentId);
		}
		while(device != null && device.hasMultiDeviceLogicalParent()){
			parentId = device.getMultiDeviceLogicalParent().getRefUid();
			device = getDeviceByDeviceId(parentId);
		}
		return parentId;
	}
	
}
