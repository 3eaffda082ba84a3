package com.cisco.smx.eventing.event.hpmevent;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvComponent;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.engine.sharedbuffer.DeviceEventSharedBuffer;
import com.cisco.smx.eventing.engine.sharedbuffer.SharedBuffer;
import com.cisco.smx.eventing.event.EvType;
import com.cisco.smx.eventing.event.EvTypeIdUtils;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.fields.EvField;

import java.util.Map;
import java.util.TimerTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class specifies how an HPM event is periodically written to the shared buffer. 
 * Note that the periodic task is invokes by a HPMEventTaskScheduler.
 *
 *
 */
@Component
public class HPMEventTask extends TimerTask {

	/** The clazz. */
	private static final String clazz = HPMEventTask.class.getName();

	/** The HPM event engine. */
	@Autowired
	HPMEventEngine engine;
	
	@Autowired
	HPMThroughput hpmThroughput;

	/**
	 * Sets the event engine if not already set by Spring.
	 *
	 * @param engine the new engine
	 */
	protected void setEngine(HPMEventEngine engine) {//NOSONAR
		this.engine = engine;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try {

			// Fields are pushed before throughput; an exception here skips the throughput events
			// for this run.
			pushHPMFieldsEventToSharedBuffer();

			pushHPMThroughputEventToSharedBuffer();

		} catch (Exception e) {
			LogUtil.error(clazz, e.getClass().getName() + "while trying to write an HPM event to the shared buffer: " + e.getMessage());
			LogUtil.logException(e);
		}
	}

	/**
	 * This method creates an HPM Event and also adds
	 * values to the event attributes.
	 *
	 * @return the new event
	 */
	protected Event createEvent() {
		// Generate the event object for this HPM event.
		Event event = new Event();
		event.setEventTypeId(EvTypeIdUtils.getEvTypeId(EvType.HPM_EVENT, 1));
		// Every HPM event uses severity 6 and id 1.
		event.setSeverity((byte) 6);
		event.setRecvTime(System.currentTimeMillis());
		event.setId(1L);
		return event;
	}

	/**
	 * This methods calls the HPM Review fields 
	 * and populate the event attributes with values.
	 *
	 * @param event the new fields
	 */

	protected void addFields(Event event) {
		for (HPMEventField field : engine.getEventFields()) {
			// A field whose read failed is left out.
			EvField evField = field.getEventField();
			if (evField != null)
				event.addField(evField);
		}
	}

	/**
	 * Push event to shared buffer.
	 *
	 * @param event the event
	 * @param sharedBufferComponent the shared buffer component
	 * @return true, if successful
	 * @throws Exception the exception
	 */
	protected boolean pushEventToSharedBuffer(Event event, EvComponent<? extends QueryRecord> sharedBufferComponent) throws Exception {

		/* Check if shared buffer component exists before calling.
		 * If component does not exist, discard newEvent. */
		if (sharedBufferComponent == null) {
			LogUtil.error(clazz, "Shared buffer component is not defined. HPM events discarded.");
			return false;
		}

		/* If shared buffer component is not a DeviceEventSharedBuffer,
		 * we assume shared buffer cannot be used by the component. */
		if (sharedBufferComponent instanceof DeviceEventSharedBuffer == false) {
			LogUtil.error(clazz, "Shared buffer component is not derived from expected base class. HPM events discarded.");
			return false;
		}

		/* Cast to right type to eliminate unchecked conversion warning. */
		DeviceEventSharedBuffer sharedBuffer = (DeviceEventSharedBuffer) sharedBufferComponent;

		/* Now that we have verified basic properties, push event to shared buffer */
		boolean pushed = sharedBuffer.takeEvent(event, SharedBuffer.PORT_INPUT);
		if (pushed) {
			LogUtil.trace(clazz, "HPM event written to shared buffer. ", event, null);
		} else {
			LogUtil.error(clazz, String.format("HPM event could not be written to shared buffer. %s", event));
		}
		return pushed;
	}

	/**
	 * Returns the shared buffer component.
	 * @return shared buffer component
	 */
	// Called from within try-catch block above.
	protected EvComponent<? extends QueryRecord> getSharedBufferCompoent() {
		return EvEventSystem.getInstance().getComponent(EvSystemComponent.SHARED_BUFFER);//NOSONAR
	}

	// This function makes sure exception is logged if any is thrown. So sonar warning of throwing generic exception is ignored
	protected void pushHPMFieldsEventToSharedBuffer() throws Exception {//NOSONAR
		// Generate the event object for this HPM event.
		Event event = createEvent();
		// Append the HPM event fields to the event we just created above.
		addFields(event);
		// Write this HPM event to the EvEventSystem's EvSharedBuffer for processing.
		pushEventToSharedBuffer(event, getSharedBufferCompoent());

	}

	// This function makes sure exception is logged if any is thrown. So sonar warning of throwing generic exception is ignored
	protected void pushHPMThroughputEventToSharedBuffer() throws Exception {//NOSONAR
		Map<String, Long> throughputMap = hpmThroughput.getThroughPutEventFieldMap();
		// One event per interface, each carrying its name and throughput; an empty map pushes
		// nothing.
		for (Map.Entry<String, Long> entry : throughputMap.entrySet())
		{
			// Generate the event object for this HPM event.
			Event event = createEvent();
			// Append the interface name and throughput fields to the event we just created above.
			event.addField(hpmThroughput.createEventField(HPMThroughput.INT_NAME, entry.getKey()));
			event.addField(hpmThroughput.createEventField(HPMThroughput.THROUGHPUT, entry.getValue()));
			// The component is looked up again for every event, and a failed push only returns
			// false.
			pushEventToSharedBuffer(event, getSharedBufferCompoent());
		}
	}
}
