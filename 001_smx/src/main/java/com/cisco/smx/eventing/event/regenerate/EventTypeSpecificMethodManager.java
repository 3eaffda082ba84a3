package com.cisco.smx.eventing.event.regenerate;

import com.cisco.smx.eventing.engine.component.EvComponent;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.event.EvType;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.typecatalog.EventType;
import com.cisco.smx.systemevent.SystemEventHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives the description builder for each kind of event: system events are formatted by the
 * system event handler, catalog events from their type's description.
 */
public class EventTypeSpecificMethodManager extends EvComponent<Event> {

	/**
	 * A field placeholder in a description, e.g. "%Ev_SrcId%".
	 */
	private static final Pattern FIELD_PLACEHOLDER = Pattern.compile("%(\\w+)%");

	/**
	 * The handler instance is looked up on every call, not when this manager is built.
	 */
	private final EventTypeSpecificInterface systemDescription = ev -> SystemEventHandler.getInstance().format(ev);

	private final EventTypeSpecificInterface catalogDescription = EventTypeSpecificMethodManager::describe;

	public EventTypeSpecificMethodManager() {
		super(EvSystemComponent.EVENT_REGENERATE_MANAGER.toString());
	}

	/**
	 * Returns null for kinds that have no description.
	 */
	public EventTypeSpecificInterface getInterface(EvType type) {
		if (type == EvType.SYSTEM) {
			return systemDescription;
		}
		// Only these three kinds take descriptions from the type catalog; every other kind,
		// CONTROL for one, gets null.
		if (type == EvType.FALCON_EVENT || type == EvType.SENSOR_EVENT || type == EvType.HPM_EVENT) {
			return catalogDescription;
		}
		return null;
	}

	/**
	 * The type's description with each placeholder replaced by the display string of that field;
	 * a field the event lacks leaves its placeholder. An unknown type gives "".
	 */
	private static String describe(Event ev) {
		EventType type = ev.getEventType();
		if (type == null) {
			return "";
		}
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		Matcher m = FIELD_PLACEHOLDER.matcher(type.getDescription());
		// appendReplacement and appendTail build the text piece by piece, in order.
		StringBuffer desc = new StringBuffer();
		while (m.find()) {
			EvField field = ev.getField(catalog.getEvFieldDefByName(m.group(1)).getId());
			String sub = (field == null) ? m.group() : field.getDisplayString(ev.getEventTypeId());
			// quoteReplacement keeps $ and \ in a field's text literal rather than group
			// references.
			m.appendReplacement(desc, Matcher.quoteReplacement(sub));
		}
		// Copies the text after the last placeholder: "%Ev_SrcId% down", with that field shown as
		// "10", gives "10 down".
		m.appendTail(desc);
		return desc.toString();
	}
}
