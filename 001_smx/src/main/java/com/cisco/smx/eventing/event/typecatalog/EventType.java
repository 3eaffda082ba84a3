/*
 * Describes one kind of event: its identity, log level, description and field types, plus how
 * virtual fields are computed for it.
 */
package com.cisco.smx.eventing.event.typecatalog;

import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.fields.EvField;

import java.util.logging.Level;

public interface EventType
{
	public abstract void populateVirtualFields(QueryRecord event);
	public abstract EvField populateVirtualField(QueryRecord event, int fieldId);
	/**
	 * Whether the id names a virtual field for this event type.
	 */
	public abstract boolean isVirtualField(int fieldId);
	public abstract String getName();
	public abstract long getID();
	public abstract Level getLevel();
	Iterable<? extends EventFieldType> getFieldTypes();
	String getDescription();
	
}
