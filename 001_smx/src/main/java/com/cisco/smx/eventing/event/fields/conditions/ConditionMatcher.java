package com.cisco.smx.eventing.event.fields.conditions;

import com.cisco.smx.eventing.event.Event;

import java.util.List;

/**
 * Decides whether an event carries a virtual field (the type catalog's conditionClass).
 */
public interface ConditionMatcher {
	/**
	 * Implementations need a no-argument constructor the factory can reach, since it builds them
	 * by reflection.
	 */
	boolean matches(Event e, List<String> conditionFields);

	String getName();
}
