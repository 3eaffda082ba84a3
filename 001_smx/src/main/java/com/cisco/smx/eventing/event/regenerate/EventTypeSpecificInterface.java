package com.cisco.smx.eventing.event.regenerate;

import com.cisco.smx.eventing.event.Event;

/**
 * Builds the description of an event of one kind.
 */
public interface EventTypeSpecificInterface {

	/**
	 * One abstract method, so a lambda or a method reference can implement it.
	 */
	String getDescription(Event ev);
}
