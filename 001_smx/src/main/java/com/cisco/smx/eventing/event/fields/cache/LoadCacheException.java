/*
 * A checked failure while a field cache loads or serves entries, carrying only a message.
 */
package com.cisco.smx.eventing.event.fields.cache;

public class LoadCacheException extends Exception {
	private static final long serialVersionUID = 1L;

	public LoadCacheException(String message) {
		super(message);
	}
}
