/*
 * Keeps the latest GUI value object for each device and value-object key in an ehcache instance,
 * and turns each accepted update into monitoring events pushed to the event system's shared
 * buffer. cacheValueObject is the write path: under a lock on the cache it compares the incoming
 * object with the cached one, emits events, then stores it. Readers look entries up by a
 * "deviceID_key" string and may drop entries whose poll timestamp is not newer than a given time.
 * setCache has to run before any other method, since every path uses the cache field. The removal
 * methods rebuild a device's keys from the inventory manager's value-object key list for OS_TYPE.
 */
package com.cisco.smx.reporting.monitor.server.common.cache;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.common.DeviceInventory;
import com.cisco.smx.eventing.engine.component.EvComponent;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.engine.sharedbuffer.DeviceEventSharedBuffer;
import com.cisco.smx.eventing.engine.sharedbuffer.SharedBuffer;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.IntEvField;
import com.cisco.smx.reporting.monitor.server.common.xml.HpmInventoryManager;
import com.cisco.smx.reporting.monitor.server.event.HPMEventCreator;
import com.cisco.smx.reporting.monitor.shared.data.HPMDataIf;
import com.cisco.smx.reporting.monitor.shared.data.HPMDevicePollStatus;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;
import com.cisco.smx.reporting.monitor.shared.data.PollStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import model.Model;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * Value object cache class for GUI related ValueObjects.
 * 
 * 
 */
public class HPMGuiValueObjectCache implements HPMDataCacheIf {
	public static final String GUI_VALUE_OBJECT = "guiValueObjectCache";
	/**
	 * OS type passed to the inventory manager when listing value-object keys; the same value is
	 * used whatever device is being handled.
	 */
	public static final int OS_TYPE = 6;

	// ehcache instance
	private Cache cache = null;

	private static final String clazz = HPMGuiValueObjectCache.class.getName();

	/**
	 * Constructor
	 * 
	 */
	protected HPMGuiValueObjectCache() {

	}

	/**
	 * Caches the value object unless a newer one is already cached. Access is
	 * synchronized on the cache.
	 */
	public boolean cacheValueObject(HPMDataIf data) {
		LogUtil.debug(clazz, "**** Updating cache: ", data, null);
		// The lock spans read, compare and put, so two concurrent updates for one key cannot both
		// be compared against the same previous object; readers do not take this lock.
		synchronized (cache) {
			String key = constructKey(data.getDeviceID(), data.getKey());
			HPMDataIf previousValueObject = getValueObject(data.getDeviceID(),
					data.getKey());
			if (previousValueObject == null) {
				try {
					// Events are emitted before the put, and any event failure is only logged, so
					// the object is still cached.
					createEventsAndWriteToSharedBuffer(data);
				} catch (Exception ex) {
					LogUtil.error(clazz,
							"Failed to push the events to shared buffer", ex);
				}
				Element ele = new Element(key, data);
				// putQuiet stores without updating ehcache statistics or notifying listeners.
				cache.putQuiet(ele);
				return true;
			} else if (data.compareTo(previousValueObject) >= 0) {
				try {
					createEventsAndWriteToSharedBuffer(data);
				} catch (Exception ex) {
					LogUtil.error(clazz,
							"Failed to push the events to shared buffer", ex);
				}
				Element ele = new Element(key, data);
				cache.putQuiet(ele);
				return true;
			}
			return false;
		}
	}

	private void createEventsAndWriteToSharedBuffer(HPMDataIf data) {
		if (data instanceof HPMDevicePollStatus) {
			// ignore successful poll operations
			HPMDevicePollStatus devPollStatus = (HPMDevicePollStatus) data;
			if (devPollStatus.getStatus() == PollStatus.OK)
				return;
		} else {
			HPMValueObjectKeys key = data.getKey();
			// Only the ASA_HEALTH and DEVICE_POLL_STATUS keys lead to event creation; any other
			// key yields no events.
			switch (key) {
			case ASA_HEALTH:

				Event asaHealthEvent = null;
				List<Event> asaInterfaceEvList = null;

				// The two creations are tried separately, so a failure in one still lets the
				// other's events be pushed.
				try {
					asaHealthEvent = HPMEventCreator.getInstance()
							.createASAHPMEvent(data);
				} catch (Exception ex) {
					LogUtil.error(clazz, "Failed to create ASA health event",
							ex);
				}
				try {
					asaInterfaceEvList = HPMEventCreator.getInstance()
							.createASAInterfaceHPMEvent(data);
				} catch (Exception ex) {
					LogUtil.error(clazz,
							"Failed to create ASA interface health events", ex);
				}
				// The summary is added only when both the health event and at least one interface
				// event exist; otherwise the health event goes out without field 23038.
				if ((asaInterfaceEvList != null)
						&& (asaInterfaceEvList.size() > 0)
						&& (asaHealthEvent != null)) {
					// Sums the status field over the interface events; a missing or non-numeric
					// field adds 0. Example: four events with statuses 1, 1, 0, 1 give 3, which is
					// less than 4, so ifStatus becomes 0.
					int totalStatusValue = 0;
					for (Event ifEvent : asaInterfaceEvList) {
						EvField field = ifEvent.getField(23022L); // status
						if (field != null) {
							Object value = field.getValue();
							if (value instanceof Number)
								totalStatusValue += ((Number) value).intValue();
						}
					}
					int ifStatus = 1; // 1 == good(green) ... 0 == bad(yellow)
					if (asaInterfaceEvList.size() > totalStatusValue) {
						// one or more interfaces is down
						ifStatus = 0;
					}
					asaHealthEvent
							.addField(new IntEvField(23038, ifStatus));
				}
				// The health event is pushed before the interface events, in a list of its own.
				if (asaHealthEvent != null) {
					List<Event> evList = new ArrayList<Event>();
					evList.add(asaHealthEvent);
					pushEventsToSharedBuffer(evList);
				}
				if (asaInterfaceEvList != null) {
					pushEventsToSharedBuffer(asaInterfaceEvList);
				}
				break;
			case DEVICE_POLL_STATUS:

				HPMEventCreator.getInstance().createPollFailedEvent(data);
				break;
			}
		}

	}

	/**
	 * Looks up the shared buffer on every call; if it is missing or not a DeviceEventSharedBuffer,
	 * the whole list is dropped with a single error log.
	 */
	private void pushEventsToSharedBuffer(List<Event> evList) {
		EvComponent<? extends QueryRecord> sharedBufferComponent = EvEventSystem
				.getInstance().getComponent(EvSystemComponent.SHARED_BUFFER);
		if (sharedBufferComponent != null) {
			if (sharedBufferComponent instanceof DeviceEventSharedBuffer) {
				DeviceEventSharedBuffer sharedBuffer = (DeviceEventSharedBuffer) sharedBufferComponent;
				for (Event event : evList) {
					try {
						// A false result is logged at info level and the event is dropped without
						// retry; an exception affects only that event, and the loop goes on.
						boolean pushed = sharedBuffer.takeEvent(event,
								SharedBuffer.PORT_INPUT);
						if (pushed)
							LogUtil.debug(clazz,
									"HPM event written to shared buffer. ",
									event, null);
						else
							LogUtil.info(clazz,
									"HPM event could not be written to shared buffer. ",
									event, null);
					} catch (Exception e) {
						LogUtil.error(
								clazz,
								e.getClass().getName()
										+ "while trying to write an HPM event to the shared buffer: "
										+ e.getMessage());
					}
				}
			} else
				LogUtil.error(
						clazz,
						"Shared buffer component is not derived from expected base class. HPM events discarded.");
		} else
			LogUtil.error(clazz,
					"Shared buffer component is not defined. HPM events discarded.");

	}

	public HPMDataIf getValueObject(long deviceID,
			HPMValueObjectKeys valueObjectKey) {
		String key = constructKey(deviceID, valueObjectKey);
		return getObject(key);
	}

	/**
	 * Returns null unless the cached poll timestamp is strictly greater than timeStamp: cached
	 * 1000 with timeStamp 1000 gives null, and 999 returns the object.
	 */
	public HPMDataIf getValueObjectAfter(long deviceID,
			HPMValueObjectKeys valueObjectKey, long timeStamp) {
		String key = constructKey(deviceID, valueObjectKey);
		return getObjectAfter(key, timeStamp);
	}

	/**
	 * Every requested ID gets a map entry, null where nothing is cached; duplicate IDs collapse
	 * into one entry.
	 */
	public HashMap<Long, HPMDataIf> getValueObjects(
			Collection<Long> deviceIDList, HPMValueObjectKeys valueObjectKey) {
		HashMap<Long, HPMDataIf> map = new HashMap<Long, HPMDataIf>();
		for (long devID : deviceIDList) {
			map.put(Long.valueOf(devID),
					getValueObject(devID, valueObjectKey));
		}
		return map;
	}

	public HashMap<Long, HPMDataIf> getValueObjectsAfter(
			Collection<Long> deviceIDList, HPMValueObjectKeys valueObjectKey,
			long timeStap) {
		HashMap<Long, HPMDataIf> map = new HashMap<Long, HPMDataIf>();
		for (long devID : deviceIDList) {
			map.put(devID,
					getObjectAfter(constructKey(devID, valueObjectKey), timeStap));
		}
		return map;
	}

	/**
	 * Returns null for a device the inventory does not know, and an empty list for a known device
	 * with nothing cached.
	 */
	public Collection<HPMDataIf> getAllValueObjects(long devID) {

		List<String> valueObjList = getValueObjectKeys(devID);
		if (valueObjList == null) {
			return null;
		}
		ArrayList<HPMDataIf> dataList = new ArrayList<HPMDataIf>();
		HPMDataIf data;
		for (String key : valueObjList) {
			data = getObject(constructKey(devID, key));
			if (data != null)
				dataList.add(data);
		}
		return dataList;
	}

	/**
	 * Gets Valueobject keys
	 * 
	 * 
	 * @param devID
	 * @return the value object keys, or <code>null</code> if the device is
	 *         unknown
	 */
	private List<String> getValueObjectKeys(long devID) {
		// The device is only checked for existence; the key list does not depend on it.
		Model.Device dev = DeviceInventory.getInstance().getDeviceByDeviceId(devID);
		if (dev == null) {
			LogUtil.error(clazz, "Device for ID not found " + devID);
			return null;
		}
		List<String> valueObjList = new ArrayList<String>();
		// false asks for the non-VPN value-object keys.
		valueObjList.addAll(HpmInventoryManager.getInstance()
				.getAllValueObjectKeys(HPMGuiValueObjectCache.OS_TYPE, false));
		return valueObjList;
	}

	public void setCache(Cache cache) {
		this.cache = cache;

	}

	/**
	 * Gets Cache
	 * 
	 * @return the ehcache instance
	 */
	public Cache getCache() {
		return this.cache;
	}

	public void clearAll() {
		// Drops the entries of every device, not just one.
		cache.removeAll();
	}

	/**
	 * Get the valueobject for the key
	 * 
	 * 
	 * @param key
	 * @return the cached value object or <code>null</code>
	 */
	private HPMDataIf getObject(String key) {
		try {
			Element obj = cache.getQuiet(key);
			if (obj == null) {
				return null;
			}

			// Any failure, such as a ClassCastException on a value that is not HPMDataIf, is
			// logged and turned into null.
			return (HPMDataIf) obj.getObjectValue();
		} catch (Exception e) {
			LogUtil.error(clazz, "Error fetching value object for key " + key,
					e);
		}
		return null;
	}

	private HPMDataIf getObjectAfter(String key, long timeStamp) {
		try {
			Element obj = cache.getQuiet(key);
			if (obj == null) {
				return null;
			}
			// Same filter as getValueObjectAfter: timestamps equal to the bound count as not
			// newer.
			if (((HPMDataIf) obj.getObjectValue()).getPollTimeStamp() <= timeStamp) {
				return null;
			}
			return (HPMDataIf) obj.getObjectValue();
		} catch (Exception e) {
			LogUtil.error(clazz, "Error fetching value object for key " + key,
					e);
		}
		return null;
	}

	/**
	 * Constructs the key for getting "ValueObject"
	 * 
	 * @param devID
	 * @param valueObjectKey
	 * @return the cache key
	 */
	private String constructKey(long devID,
			HPMValueObjectKeys valueObjectKey) {
		// Builds the same form as the String overload, so entries written under an enum key can be
		// found with key strings from the inventory; device 42 with key string K gives "42_K".
		return devID + "_" + valueObjectKey;
	}

	/**
	 * Constructs the key for getting "ValueObject"
	 * 
	 * @param devID
	 * @param valueObjectKey
	 * @return the cache key
	 */
	private String constructKey(long devID,
			String valueObjectKey) {
		return devID + "_" + valueObjectKey;
	}

	/**
	 * Removes the deleted device's value object from the cache
	 * 
	 * @param device
	 */
	public void removeDeviceEntries(Model.Device device) {
		try {
			// Copies into a new list so that adding the poll-status key leaves the collection
			// returned by the manager unchanged.
			Collection<String> keyList = new ArrayList<String>(
					HpmInventoryManager.getInstance().getAllValueObjectKeys(
							HPMGuiValueObjectCache.OS_TYPE, false));
			// Adds the poll-status key so that the device's poll-status entry is removed along
			// with the others.
			keyList.add(HPMValueObjectKeys.DEVICE_POLL_STATUS.toString());
			LogUtil.debug(clazz,
					"Request to delete  following keys from the device "
							+ device.getNameAddress() + " \n" + keyList);

			for (String key : keyList) {
				// The device's uid serves as the device ID in the cache key.
				cache.removeQuiet(constructKey(device.getUid(), key));
			}
			LogUtil.debug(clazz, "GUI Cache entries after deletion ", cache
					.getKeys().toString(), null);
		} catch (Exception e) {
			LogUtil.error(clazz,
					"Error while removing  deleted device entries "
							+ device.getNameAddress(), e);
		}
	}

	/**
	 * This method will remove the value objects derived from VPN for a deleted
	 * context.
	 * 
	 * @param device
	 */
	public void removeVPNValueObjects(Model.Device device) {
		try {
			Collection<String> keyList = null;
			// true asks for the VPN keys only; a null list means nothing is removed.
			keyList = HpmInventoryManager.getInstance().getAllValueObjectKeys(
					HPMGuiValueObjectCache.OS_TYPE, true);
			if (keyList == null) {
				return;
			}
			LogUtil.debug(clazz, "VPN KeyList to be removed: ", keyList, null);
			for (String key : keyList) {
				cache.removeQuiet(constructKey(device.getUid(), key));
			}
			LogUtil.debug(clazz, "GUI Cache entries after deletion of VPN  ",
					cache.getKeys().toString(), null);
		} catch (Exception e) {
			LogUtil.error(clazz,
					"Error while updating the vpn entries"
							+ device.getNameAddress(), e);
		}
	}

}
