/*
 * Pairs an event field ID with the name of the public no-argument getter whose result fills that
 * field; HPMEventCreator builds one of these for each catalog field.
 */
package com.cisco.smx.reporting.monitor.server.event;

public class HPMEvFieldMetaData {

	private int evFieldId;
	private String methodName;
	
	public HPMEvFieldMetaData(){}
	
	public HPMEvFieldMetaData(int evFieldId, String methodName) {
		
		this.evFieldId = evFieldId;
		this.methodName = methodName;
	}

	public int getEvFieldId() {
		return evFieldId;
	}

	public void setEvFieldId(int evFieldId) {
		this.evFieldId = evFieldId;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
