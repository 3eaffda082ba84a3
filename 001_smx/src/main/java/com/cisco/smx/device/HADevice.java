/*
 * Wraps a model device for high-availability handling, copying its parent uid, uid, resolved
 * address and role at construction while keeping the original device object. The copied role and
 * ids can then change on the wrapper without touching the wrapped device.
 */
package com.cisco.smx.device;

import com.cisco.smx.common.util.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import model.Model;

public class HADevice {
    private Long parentUid;
    private Long uid;
    private InetAddress ipAddress;
    private Model.Device.Multi_device_role currentRole;
    private Model.Device originalDevice;
    private static final Class<HADevice> clazz = HADevice.class;

    public HADevice(Model.Device device) {
        // Requires the device to have a parent device reference, since its uid is read here
        // unconditionally.
        this.parentUid = device.getParentDevice().getRefUid();
        this.uid = device.getUid();
        try {
            // getByName may do a name lookup; if it fails, the error is logged, ipAddress stays
            // null and construction still completes.
            this.ipAddress = InetAddress.getByName(device.getNameAddress());
        } catch (UnknownHostException e) {
            LogUtil.error(clazz, "Device address invalid", e);
        }
        this.currentRole = device.getMultiDeviceRole();
        this.originalDevice = device;
    }

    public Model.Device.Multi_device_role getCurrentRole() {
        return currentRole;
    }

    /**
     * Changes only this wrapper's role; the original device keeps the role it had when wrapped.
     */
    public void setCurrentRole(Model.Device.Multi_device_role currentRole) {
        this.currentRole = currentRole;
    }

    public Model.Device getActualDevice() {
        return originalDevice;
    }

    public void setActualDevice(Model.Device fullDeviceObject) {
        this.originalDevice = fullDeviceObject;
    }

    public Long getParentUid() {
        return parentUid;
    }

    public void setParentUid(Long parentUid) {
        this.parentUid = parentUid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
