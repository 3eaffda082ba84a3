package com.cisco.smx.reporting.monitor.shared.data;

import java.io.Serializable;

/**
 * Poll record that sorts by poll timestamp and can be serialized.
 */
public interface HPMDataIf extends Comparable<HPMDataIf>, Serializable {

	HPMValueObjectKeys getKey();

	long getPollTimeStamp();

	long getDeviceID();
	
	boolean isPersistDBEnabled();

	void enablePersistDB(boolean persistDBFlag);

}
