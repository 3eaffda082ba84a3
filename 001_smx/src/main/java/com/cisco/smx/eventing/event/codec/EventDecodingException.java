/*
 * Extends IOException so codec decode methods can throw it under their declared signature.
 */
package com.cisco.smx.eventing.event.codec;

import java.io.IOException;

/**
 * Malformed encoded event data.
 */
public class EventDecodingException extends IOException {

	private static final long serialVersionUID = 1L;

	public EventDecodingException(String message) {
		super(message);
	}
}
