package com.cisco.smx.eventing.event.fields.translators;

/**
 * A translator that cannot reverse-translate the field it is asked about.
 */
public class ReverseTransalationNotSupportedException extends RuntimeException {
	/**
	 * Unchecked, so reverseTranslate can throw it without a throws clause.
	 */
	private static final long serialVersionUID = 1L;
}
