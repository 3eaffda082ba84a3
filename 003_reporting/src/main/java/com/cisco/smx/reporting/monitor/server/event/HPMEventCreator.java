/*
 * Turns firewall health poll data into Event objects by reflection. The constructor reads the HPM
 * event type catalog and a classpath properties file that maps field IDs to getter names, then
 * caches, per event type ID, the field ID and getter pairs in catalog order. createASAHPMEvent
 * builds one event of type 2 from the health data, and createASAInterfaceHPMEvent builds one event
 * of type 3 per interface row. For each cached field the getter is called on the data object, and
 * the result is added to the event when it is usable.
 */
package com.cisco.smx.reporting.monitor.server.event;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.EvType;
import com.cisco.smx.eventing.event.EvTypeIdUtils;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.HPMEventPopulator;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.typecatalog.EventFieldType;
import com.cisco.smx.eventing.event.typecatalog.EventType;
import com.cisco.smx.eventing.event.typecatalog.XMLEventType;
import com.cisco.smx.eventing.event.typecatalog.XMLEventTypeCatalog;
import com.cisco.smx.reporting.monitor.shared.data.HPMDataIf;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWHealthData;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWIFTableRow;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Singleton class which will convert the metric/VO object data to eventing
 * friendly object and then will use to create the event/events to post to event
 * engine.
 * 
 * Cache the XML event catalog file values on start up. Load the properties file
 * with Mapping of evField and methodName. Once this mapping is in place, we can
 * just run V/O object to build up value of evField for each event.
 */

public class HPMEventCreator {

	private HPMEventPopulator hpmCatalog;

	private static String clazz = HPMEventCreator.class.getName();

	private int ASA_HPM_EVENT_TYPE_ID = 2;

	private int ASA_HPM_INERFACE_EVENT_TYPE_ID = 3;

	/**
	 * Index 0 is the health event type ID and index 1 the interface event type ID; both must match
	 * IDs in the catalog, or asaHpmEvTypeIdFieldsMap has no entry for them and the events carry no
	 * fields.
	 */
	private long[] ASA_HPM_EVENT_TYPE_ID_ARRAY = { ASA_HPM_EVENT_TYPE_ID,
			ASA_HPM_INERFACE_EVENT_TYPE_ID };

	/**
	 * Map containing all the Event Fields attribute for each EventType.
	 * asaHpmEvTypeIdFieldsMap: key : event type ID and value: List of
	 * HPMEvFieldMetaData(Class i.e. EvField ID and method name.)
	 */
	private Map<Long, List<HPMEvFieldMetaData>> asaHpmEvTypeIdFieldsMap;

	private static HPMEventCreator instance;

	private String methodNamePropsFile = "evFieldMethodName.properties";

	public HPMEventPopulator getHpmCatalog() {
		return hpmCatalog;
	}

	public void setHpmCatalog(HPMEventPopulator hpmCatalog) {
		this.hpmCatalog = hpmCatalog;
	}

	public void initialize() {
		LogUtil.debug(clazz, "********* init called");
	}

	public List<Event> createASAInterfaceHPMEvent(HPMDataIf hpmData) {

		List<Event> interfaceEvents = new ArrayList<Event>();

		// Throws ClassCastException unless hpmData is an HPMFWHealthData.
		HPMFWHealthData fwDataObject = (HPMFWHealthData) hpmData;

		Collection<HPMFWIFTableRow> fwInterfaceList = fwDataObject
				.getIfTableRowList();

		// A null or empty row collection gives back an empty list, never null.
		if (fwInterfaceList != null && fwInterfaceList.size() > 0) {

			for (HPMFWIFTableRow fwInterfaceObj : fwInterfaceList) {

				Event event = createNewEvent(hpmData,
						ASA_HPM_EVENT_TYPE_ID_ARRAY[1]);

				// Copies the parent's device ID onto the row before population so that any mapped
				// getter reading the row's device ID returns the parent's; this changes the
				// caller's row.
				fwInterfaceObj.setDeviceID(hpmData.getDeviceID());

				populateEvFieldsForEvent(HPMFWIFTableRow.class,
						fwInterfaceObj, event, ASA_HPM_EVENT_TYPE_ID_ARRAY[1]);

				interfaceEvents.add(event);
			}
		}
		return interfaceEvents;
	}

	public Event createASAHPMEvent(HPMDataIf hpmData) {
		Event event;

		HPMFWHealthData fwDataObject = (HPMFWHealthData) hpmData;
		event = createNewEvent(hpmData, ASA_HPM_EVENT_TYPE_ID_ARRAY[0]);

		populateEvFieldsForEvent(HPMFWHealthData.class, fwDataObject, event,
				ASA_HPM_EVENT_TYPE_ID_ARRAY[0]);

		return event;
	}


	/**
	 * Sets only the event header: the type ID combines the HPM_EVENT category with evTypeId
	 * through EvTypeIdUtils, the severity is fixed at 6 and the receive time is the poll
	 * timestamp; fields are added afterwards.
	 */
	private Event createNewEvent(HPMDataIf hpmData, long evTypeId) {
		Event event = new Event();
		event.setEventTypeId(EvTypeIdUtils.getEvTypeId(EvType.HPM_EVENT,
				(int) evTypeId));

		event.setSeverity((byte) 6);

		event.setRecvTime(hpmData.getPollTimeStamp());

		return event;
	}

	/**
	 * Fills the event from fwDataObj using the field list cached for evTypeId, and a missing list
	 * leaves the event with no fields. Each field is handled on its own, so a failing getter is
	 * logged and skipped without stopping the others.
	 */
	private void populateEvFieldsForEvent(Class<?> voClass,
			Object fwDataObj, Event event, long evTypeId) {

		List<HPMEvFieldMetaData> evFieldMetaList = asaHpmEvTypeIdFieldsMap
				.get(evTypeId);

		if (evFieldMetaList != null && evFieldMetaList.size() > 0) {

			for (HPMEvFieldMetaData fieldMetaData : evFieldMetaList) {

				int fieldId = fieldMetaData.getEvFieldId();
				String method = fieldMetaData.getMethodName();

				// Properties lookups return null for field IDs with no entry, so those fields are
				// skipped here.
				if (method == null || method.length() <= 0) {
					LogUtil.info(clazz,
							"No method name specified in properties file for evField ID = ",
							fieldId, null);

				} else {

					LogUtil.debug(clazz,
							"Method name specified in properties file: ",
							method, null);

					EvFieldDef fieldDef = EvFieldCatalog.getInstance()
							.getEvFieldDef(fieldId);

					EvField attribEvField = null;

					try {

						Object value = executeMethodAndGetValue(voClass,
								fwDataObj, method);
						// Null results and strings that are blank after trimming are dropped; for
						// example, " " adds nothing.
						if (value == null || value.toString().trim().isEmpty()) {
							LogUtil.debug(clazz, "Value is null for ", fieldDef,
									". Not including in event.", null);
						} else {
							if (LogUtil.isLoggable(clazz, LogUtil.DEBUG)) {
								LogUtil.debug(clazz, "Value after executing method: "
										+ method + ", for evField: " + fieldDef
										+ " is: " + value);
							}

							// Negative numbers are dropped: -1 is left out, while 0 is added.
							if (value instanceof Number) {
								Number num = (Number) value;
								if (num.doubleValue() < 0) {
									LogUtil.debug(clazz,
											"Value is a negative for : ", fieldDef,
											"; Not including in event. Value: ",
											value, null);
								} else {
									attribEvField = fieldDef.getInstance(value);
								}
							} else {
								// A conversion failure is tolerated only for IP address fields,
								// which are then left out; any other failure is rethrown to the
								// outer catch, which logs a warning.
								try {
									attribEvField = fieldDef.getInstance(value);
								} catch (Exception ex) {
									if (fieldDef.getType() == EvFieldDef.EvFieldType.IP_ADDRESS) {
										LogUtil.debug(clazz,
												"Value for field ",
												fieldDef,
												" is not an IP address. Field will be undefined.",
												null);
										attribEvField = null;
									} else {
										throw ex;
									}
								}
							}
						}
					}

					catch (Exception e) {
						LogUtil.warn(clazz, "Execution of method '" + method
								+ "' on '" + voClass + "' failed ", e);
					}
					// attribEvField is still null after every skip or failure path above, so only
					// converted values reach the event.
					if (attribEvField != null) {
						event.addField(attribEvField);
					}

				}
			}
		}
	}

	/**
	 * Finds a public no-argument method by name, inherited ones included, and invokes it on
	 * fwDataObj; a missing method or a getter that throws reaches the caller as an exception.
	 */
	private Object executeMethodAndGetValue(Class<?> voClass,
			Object fwDataObj, String methodName) throws SecurityException,
			NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		Method method = voClass.getMethod(methodName, (Class[]) null);
		if (method != null) {
			return method.invoke(fwDataObj, (Object[]) null);
		}
		return null;
	}

	public void createPollFailedEvent(HPMDataIf data) {
		
	}

	/**
	 * Creates the instance on the first call, which runs all of the catalog and properties loading
	 * in the constructor.
	 */
	public static HPMEventCreator getInstance() {

		if (instance == null) {
			instance = new HPMEventCreator();
		}
		return instance;
	}

	private HPMEventCreator() {

		// This must run first, because the loop below reads hpmCatalog, which this call sets.
		loadHPMEvTypeCatalog();

		LogUtil.info(HPMEventCreator.class.getName(), "****** In private constructor");

		asaHpmEvTypeIdFieldsMap = new HashMap<Long, List<HPMEvFieldMetaData>>();

		// Loaded before the loop because each field's getter name is looked up by the field ID
		// written as a decimal string; for example, field 12 uses key "12".
		Properties methodForEvFiledProps = loadEvFiledToMethodPropsFile();

		try {

			// A FileNotFoundException or IllegalArgumentException ends the loop; event types
			// cached before it stay, and the remaining types get no fields.
			XMLEventTypeCatalog catalog = hpmCatalog.getHPMEventCatalog();
			for (EventType evType : catalog.getEventTypes()) {
				XMLEventType hpmEventType = (XMLEventType) evType;
				System.out.println("**** Event Type: " + evType.getName() + ", "
						+ evType.getID());
				LogUtil.info(clazz, "Caching evFields of: " + evType.getName());
				List<HPMEvFieldMetaData> fieldMetaDataList=new ArrayList<HPMEvFieldMetaData>();
				for (EventFieldType fieldType : hpmEventType.getFieldTypes()) {
					
					String fieldName = fieldType.getName();
					LogUtil.info(clazz, "EvField: "	+ fieldName);
					EvFieldDef fieldDef = EvFieldCatalog
							.getEvFieldDefinitionByName(fieldName);
					
					String method = methodForEvFiledProps.getProperty(""
							+ fieldDef.getId());
					HPMEvFieldMetaData fieldMetaData = new HPMEvFieldMetaData(
							fieldDef.getId(), method);
					
					fieldMetaDataList.add(fieldMetaData);
				}
				// Keyed by the catalog's event type ID, which is the same value later passed as
				// evTypeId to populateEvFieldsForEvent.
				asaHpmEvTypeIdFieldsMap.put(evType.getID(), fieldMetaDataList);
				LogUtil.info(clazz,
						"\n--------------------------------------------------------------------------------\n");

			}
		} catch (FileNotFoundException e) {
			LogUtil.error(clazz, "Failed to read HPM Event Catalog file", e);

		} catch (IllegalArgumentException e) {

			LogUtil.error(clazz,
					"Failed to process and cache HPM Event Catalog file data",
					e);

		}
	}

	private void loadHPMEvTypeCatalog() {

		String fileName = "catalog/HPMEventTypeCatalog.xml";

		hpmCatalog = new HPMEventPopulator(fileName);
	}

	private Properties loadEvFiledToMethodPropsFile() {

		// On a read failure the error is logged and whatever properties were read so far are
		// returned, so fields with no getter name are skipped later.
		Properties props = new Properties();
		InputStream is = null;

		try {
			is = this.getClass().getClassLoader()
					.getResourceAsStream(methodNamePropsFile);
			// With a missing resource the stream is null and the properties stay empty.
			if (is != null)
				props.load(is);
		} catch (IOException e) {
			LogUtil.error(clazz, "Failed to read method names properties file",
					e);
		} finally {
			// Closing in finally releases the stream whether or not load succeeded.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtil.error(clazz,
							"While closing stream when reading method names from properties file",
							e);
				}
			}
		}
		return props;
	}
}
