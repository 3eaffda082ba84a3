package com.cisco.smx.eventing.event.hpmevent;

import java.util.List;

/**
 * This class contains all HPM fields in the form of a list
 */

public class HPMEventEngine {
	/**
	 *This HANDLES the HPM EvenField list
	 */
	private final List<HPMEventField> evFields;
	/**
	 * For all the fields which calculates the HPM data.
	 * So that other class can use the list
	 * 
	 * @param evFields field list
	 */
	public HPMEventEngine(List<HPMEventField> evFields) {
		// The list is stored as given; callers share it.
		this.evFields = evFields;
	}

	/**
	 * @return the list of evFields
	 */
	public List<HPMEventField> getEventFields() {
		return evFields;
	}

}
