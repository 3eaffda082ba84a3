package com.cisco.smx.eventing.event.typecatalog;

/**
 * A set of event types, looked up by id.
 */
public interface EventTypeCatalog
{
	String getName();

	Iterable<? extends EventType> getEventTypes();

	EventType getEventTypeFromID(long id);
}
