/*
 * A serializable contract that exposes a device id and a timestamp as primitive longs.
 */
package com.cisco.smx.reporting.monitor.shared.data;

import java.io.Serializable;

public interface HPMAggDataIf extends Serializable {

	long getDeviceId();

	long getTimeStamp();
}
