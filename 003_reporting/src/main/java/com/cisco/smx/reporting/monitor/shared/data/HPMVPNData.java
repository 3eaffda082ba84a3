/*
 * An HPMData subtype whose constructor passes device id, poll time and key straight through, so it
 * has the same identity, ordering and persist flag as HPMData.
 */
package com.cisco.smx.reporting.monitor.shared.data;

public class HPMVPNData extends HPMData  {

	
	private static final long serialVersionUID = -4011064382258075175L;

	public HPMVPNData(long devID, long pollTimeStamp, HPMValueObjectKeys key) {
		super(devID, pollTimeStamp, key);
	}

	public void setFieldValue(String field, Object value){
		
	}

	public Object getFieldValue(String field){
		return "";
	}
	
}
