/*
 * Checked exception for the communication engine that pairs an error code with a two-line message:
 * the code's text, a newline, then the caller's detail. When that detail is null or empty, a
 * generic pointer to the log files replaces it.
 */
package com.cisco.smx.reporting.monitor.communication;

public class CommunicationException  extends  Exception{

	
	private static final long serialVersionUID = 1L;
	private static String genericCommEngineMessage="Please refer to the log files for details.";
	CommunicationExceptionEnum errCode;
	String customMessage;
	/**
	 * toString gives the readable text, which is both the superclass message and the first line of
	 * getMessage.
	 */
	public enum CommunicationExceptionEnum{
		
		CONNECT_TIMEOUT("Connection Timeout"),READ_TIMEOUT("Read Timeout"),AUTHENTICATION_ERROR("Authentication Error"),COMMUNICATION_ENGINE_INITIALIZATION_ERROR("Communication Engine not initialized"), SERVICE_UNAVAILABLE("HTTP Service to device is unavailable temporarily."), OTHER_IO_ERRORS("There are IO errors while polling the device."), CACHE_NOT_INITIALISED("Input Cache in Command Processor is null"), UNKNOWN_ERROR("There are unexpected errors while polling the device.");
		
		private String errString;
		
		CommunicationExceptionEnum(String errString){
			this.errString = errString;
		}
		
		public String toString(){
			return errString;
		}
		
	}
	
	public CommunicationException(CommunicationExceptionEnum ex,String message){
		super(ex.toString());
		this.errCode = ex;
		if(message == null || message.length() == 0)
			message = genericCommEngineMessage;
		this.customMessage = errCode.toString()+"\n"+message;					
		
	}

	/**
	 * The detail comes from cause.getMessage(), so cause must be non-null.
	 */
	public CommunicationException(CommunicationExceptionEnum ex,Throwable cause){
		super(ex.toString(),cause);
		this.errCode = ex;
		String message  = cause.getMessage();
		if(message == null || message.length() == 0)
			message = genericCommEngineMessage;
		this.customMessage = errCode.toString()+"\n"+message;					
	}
	
	public CommunicationExceptionEnum getErrorCode(){
		return errCode;
	}
	
	/**
	 * Overrides Throwable's message. For example, READ_TIMEOUT with the detail "no data" gives
	 * "Read Timeout\nno data", while the superclass message stays "Read Timeout".
	 */
	public  String getMessage() {
		return customMessage;
		
	}
}
