package com.cisco.smx.reporting.monitor.common;

/**
 * Represents a custom HPM exception instance
 */
public class HPMException extends Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible as long as it stays the same.
	 */
	private static final long serialVersionUID = -1315477531890050445L;

	/**
	 * This is a basic constructor
	 */
	public HPMException() {
		super();
	}

	/**
	 * This is used when you need to quickly and easily construct a
	 * HPMException instance with some basic details to be shown to end user
	 * 
	 * @param detailMessage
	 *            The message to be shown to the end user
	 */
	public HPMException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * This is used when you need to propagate your thrown exception while
	 * throwing a HPMException from this class
	 * 
	 * @param throwable
	 *            The throwable which needs to be thrown
	 */
	public HPMException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * This is used when you need to quickly and easily construct a
	 * HPMException instance with some basic details to be shown to end user
	 * and also pass on the inner exception for further logging.
	 * 
	 * @param detailMessage
	 *            The message to be shown to the end user
	 * @param throwable
	 *            The throwable which needs to be thrown
	 */
	public HPMException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
