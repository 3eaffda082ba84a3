package com.cisco.smx.systemevent;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.common.DeviceInventory;
import com.cisco.smx.eventing.engine.common.SeverityAndThrottling;
import com.cisco.smx.eventing.engine.component.EvComponent;
import com.cisco.smx.eventing.engine.component.EvPort;
import com.cisco.smx.eventing.event.EvType;
import com.cisco.smx.eventing.event.EvTypeIdUtils;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.typecatalog.EventFieldType;
import com.cisco.smx.eventing.event.typecatalog.EventType;
import com.cisco.smx.eventing.event.typecatalog.EventTypeCatalogLoader;
import com.cisco.smx.eventing.event.typecatalog.XMLEventTypeCatalog;

import global_enums.GlobalEnums.EventProducerId;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemEventHandler extends EvComponent<Event> {
	/**
	 * Placeholders in a catalog description are written as the field name between these markers,
	 * e.g. "%port%", and format() replaces each one with the field's display string.
	 */
	public static final String REPL_STR_PREFIX = "%";
	public static final String REPL_STR_SUFFIX = "%";

	private static final String mClazz = SystemEventHandler.class.getName();

	// singleton instance
	private static SystemEventHandler instance = new SystemEventHandler();

	// system descriptions
	private List<String> mCatalogFiles = new ArrayList<String>();

	private XMLEventTypeCatalog mCatalog;

	/*
	 * Designate index of port that we are interested in having. Only
	 * PORT_INDEX = 0 is supported as we only have a single output port
	 */
	private static final int OUTPUT_PORT_INDEX = 0;

	/** A timer used to retry pushing events that could not be enqueued. */
	private static Timer mSystemEventForwardTimer = new Timer(true);

	/**
	 * How long to wait when attempting to offer events to the queue specified.
	 * 
	 * This is a constant.
	 */
	private static final long mQueueOfferTimeInMs = 10;

	/** How long to wait before trying again to offer events. */
	private long mQueueOfferRetryTimeInMs = 1000;

	/** A list of tasks created for forwarding system events. */
	private List<SystemEventForwarderTask> systemEventForwarderTasks = new ArrayList<SystemEventForwarderTask>();

	private SystemEventHandler() {
		super("System Event Handler");
	}

	/**
	 * A timertask that is scheduled to send an event to the Falcon Event
	 * Forwarder instance.
	 * 
	 * This only supports one outgoing port.
	 */
	private class SystemEventForwarderTask extends TimerTask {
		private final Event mEvent;
		private final EvPort<Event> mOutPort;

		/**
		 * Constructor.
		 * 
		 * 
		 * @param event
		 *            The system event to attempt to send to the Falcon FEF.
		 * @param portIndex
		 *            The index of the port that we will attempt to send the
		 *            event.
		 */
		public SystemEventForwarderTask(final Event event, final int portIndex) {
			mEvent = event;
			// The port is resolved once here; every retry of this task pushes to the same port.
			mOutPort = getPort(portIndex);
		}

		/**
		 * This is invoked when this instance is scheduled to run.
		 */
		@Override
		public void run() {
			// Each attempt blocks the timer thread for at most this long, so a slow queue delays
			// every other task sharing the timer.
			final long waitTimeInMs = mQueueOfferTimeInMs;

			boolean pushResult = false;
			try {
				pushResult = mOutPort.tryPush(mEvent, waitTimeInMs,
						TimeUnit.MILLISECONDS);
			} catch (final InterruptedException e) {
				LogUtil.debug(
						mClazz,
						"InterruptedException caught when attempting to push events to Forwarder. System event dropped");
				// Cancelling here stops all further retries, so the event is lost after an
				// interrupt.
				cancel();
			}

			// A failed push leaves the task scheduled, so it tries again on the next period until
			// the queue accepts the event or shutdown() cancels it.
			if (pushResult) {
				LogUtil.debug(mClazz,
						"System event pushed to FalconEventForwarder in timer thread");
				cancel();
			}
		}
	}

	/**
	 * @return The singleton instance for this class.
	 */
	public static SystemEventHandler getInstance() {
		return instance;
	}

	/**
	 * Initialize this object.
	 * 
	 * @throws FileNotFoundException
	 */
	public void initialize() throws FileNotFoundException {
		// load event catalog
		mCatalog = EventTypeCatalogLoader.loadCatalogs(mCatalogFiles);
	}

	/**
	 * Format an event into a message described in a catalog.
	 * 
	 * @param ev
	 * @return - as a string.
	 */
	public String format(Event ev) {
		// get the event type from catalog
		EventType eventType = mCatalog.getEventTypeFromID(EvTypeIdUtils
				.getId(ev.getEventTypeId()));

		// An event type missing from the catalog yields an empty description rather than an
		// exception.
		if (eventType == null) {
			LogUtil.warn(mClazz, "Unknown event type: " + ev.getEventTypeId());
			return "";
		}

		EvFieldCatalog fieldCatalog = EvFieldCatalog.getInstance();

		StringBuffer desc = new StringBuffer(eventType.getDescription());

		for (EventFieldType fieldType : eventType.getFieldTypes()) {
			// get the field definition from the catalog
			EvFieldDef fieldDef = fieldCatalog.getEvFieldDefByName(fieldType
					.getName());
			// get the field from the event
			EvField field = ev.getField(fieldDef.getId());

			// A field the event does not carry leaves its placeholder in the text unchanged.
			if (field == null)
				continue;

			String sub = REPL_STR_PREFIX + fieldType.getName() + REPL_STR_SUFFIX;
			// Each search resumes after the previous replacement, so every occurrence is replaced, e.g.
			// "%host% lost %host%" becomes "a lost a".
			String display = field.getDisplayString();
			for (int index = desc.indexOf(sub); index != -1; index = desc
					.indexOf(sub, index + display.length())) {
				desc.replace(index, index + sub.length(),
						display);
			}
		}

		return desc.toString();
	}

	/**
	 * The type id must exist in the loaded catalog, since its level is read directly from the
	 * looked-up entry.
	 */
	protected Event buildEvent(EventProducerId evProducerId,
			int systemEventType, Map<Integer, Object> fields) {
		EventType eventType = mCatalog.getEventTypeFromID(systemEventType);

		return buildEvent(evProducerId, systemEventType, eventType.getLevel(),
				fields);
	}

	protected Event buildEvent(EventProducerId evProducerId,
			int systemEventType, Level level, Map<Integer, Object> fields) {
		Event event = new Event();
		//
		// event building
		//
		event.setRecvTime(System.currentTimeMillis());
		event.setEventTypeId(EvTypeIdUtils.getEvTypeId(EvType.SYSTEM,
				systemEventType));
		event.setSeverity(SeverityAndThrottling.mapLogLevelToSeverity(level));
		// The source is always the local device, whichever producer is named.
		event.setEventSrcId(DeviceInventory.getInstance().getLocalDeviceUid());
		// add the producer field
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		// The producer field is added first, before any caller-supplied fields.
		int fid = 10016;
		EvFieldDef fieldDef = catalog.getEvFieldDef(fid);
		EvField field = fieldDef.getType().getInstance(
				fid, Integer.valueOf(evProducerId.getNumber()));
		event.addField(field);

		// load all the attributes of the event definition
		if (fields != null) {
			for (Map.Entry<Integer, Object> entry : fields.entrySet()) {
				fieldDef = catalog.getEvFieldDef(entry.getKey());
				field = fieldDef.getType().getInstance(entry.getKey(),
						entry.getValue());
				event.addField(field);
			}
		}

		return event;
	}

	protected void processEvent(Logger logger, EventProducerId evProducerId,
			int systemEventType, Map<Integer, Object> fields) {
		// get the event description
		EventType eventType = mCatalog.getEventTypeFromID(systemEventType);

		// build the event
		Event event = buildEvent(evProducerId, systemEventType,
				eventType.getLevel(), fields);

		// format the log
		String description = format(event);

		// log the event
		logger.log(eventType.getLevel(), systemEventType + " - "
				+ evProducerId.toString() + " - " + description);

		// takeEvent catches its own interrupt, so this handler is reached only if that changes.
		try {
			// try adding the system event into the event store
			takeEvent(event, OUTPUT_PORT_INDEX);
		} catch (InterruptedException e) {
			LogUtil.error(mClazz, "A system event could not be processed and "
					+ "saved to the event store", e);
		}
	}

	/***********************************************************************
	 * Component related methods
	 */
	@Override
	public boolean takeEvent(final Event event, final int portIndex)
			throws InterruptedException {
		// The first attempt is made synchronously on the caller's thread and waits at most
		// mQueueOfferTimeInMs.
		try {
			// try to push on the given port
			boolean result = getPort(portIndex).tryPush(event,
					mQueueOfferTimeInMs, TimeUnit.MILLISECONDS);
			/*
			 * If the push did not succeed we should add a timertask to perform
			 * the queue offering.
			 */
			if (!result) {
				LogUtil.debug(mClazz,
						"Adding a TimerTask to push system event to FalconEventForwarder");

				final SystemEventForwarderTask task = new SystemEventForwarderTask(
						event, portIndex);
				systemEventForwarderTasks.add(task);
				// The initial delay equals the period, e.g. with 1000 ms the first retry comes 1 s
				// later and then every 1 s until it succeeds.
				mSystemEventForwardTimer.schedule(task,
						mQueueOfferRetryTimeInMs, mQueueOfferRetryTimeInMs);
			}

			// Returns true even when delivery was only deferred to the timer, so callers cannot
			// tell queued from pushed.
			return true;
		} catch (final InterruptedException e) {
			LogUtil.error(mClazz,
					"A system event could not be processed due to an unexpected interruption");
		}

		return false;
	}

	/**
	 * Use the system logger to log the event with the specified event type
	 * and fields.
	 * 
	 * @param systemEventType
	 *            The Id of the system event type defined in the event catalog
	 * @param fields
	 *            A map of field ids to values that contain the relevant
	 *            information for the event.
	 */
	public void logSysEvent(int systemEventType, Map<Integer, Object> fields) {
		// log the event using the logger
		this.processEvent(LogUtil.getSysLogger(),
				EventProducerId.EVENTSERVER, systemEventType, fields);
	}

	/*************************************************************************
	 * Getters and setters
	 */
	public void setCatalogFiles(List<String> catalogFiles) {
		// The list is stored as given and is read only when initialize() runs.
		this.mCatalogFiles = catalogFiles;
	}

	public XMLEventTypeCatalog getCatalog() {
		return mCatalog;
	}

	public List<String> getCatalogFiles() {
		return mCatalogFiles;
	}

	/**
	 * Affects only tasks scheduled after the call; tasks already running keep their period.
	 */
	void setQueueOfferRetryTime(long time) {
		mQueueOfferRetryTimeInMs = time;
	}

	void setTimer(Timer timer) {
		// Tasks already scheduled on the previous timer stay there. shutdown() cancels only the
		// current timer.
		mSystemEventForwardTimer = timer;
	}

	public void shutdown() {
		// Every task ever deferred is cancelled, including ones that already finished, since the
		// list is never cleared.
		for (SystemEventForwarderTask task : systemEventForwarderTasks) {
			if (task != null) {
				task.cancel();
			}
		}
		if (mSystemEventForwardTimer != null) {
			mSystemEventForwardTimer.cancel();
		}
	}
}
