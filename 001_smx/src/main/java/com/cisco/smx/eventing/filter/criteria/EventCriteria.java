/*
 * A yes/no test that decides whether a single event matches.
 */
package com.cisco.smx.eventing.filter.criteria;

import com.cisco.smx.eventing.event.Event;

public interface EventCriteria {
	boolean matches(Event e);
}
