/*
 * An empty serializable supertype that lets both license record shapes share one list type.
 */
package com.cisco.smx.reporting.monitor.shared.data;

import java.io.Serializable;

public class HPMVPNLicenseInfoBase implements Serializable {

	private static final long serialVersionUID = -3314800455227170930L;

	public HPMVPNLicenseInfoBase() {
		super();
	}
}
