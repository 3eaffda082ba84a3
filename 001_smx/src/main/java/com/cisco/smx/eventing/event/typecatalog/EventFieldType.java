package com.cisco.smx.eventing.event.typecatalog;

/**
 * A field listed under an event type.
 */
public interface EventFieldType
{
	String getName();

	boolean isVirtual();
}
