/*
 * Collects license records of either shape in insertion order and joins their text forms into one
 * bracketed string.
 */
package com.cisco.smx.reporting.monitor.shared.data;

import java.io.Serializable;
import java.util.ArrayList;

public class HPMVPNLicenseInfoSummary implements Serializable {
	private static final long serialVersionUID = -2550936649498652078L;
	private ArrayList<HPMVPNLicenseInfoBase> licenseInfoList;
	
	public HPMVPNLicenseInfoSummary() {
		this.licenseInfoList = new ArrayList<HPMVPNLicenseInfoBase>();
	}
	
	public void add(HPMVPNLicenseInfoBase licenseInfo) {
		this.licenseInfoList.add(licenseInfo);
	}
	
	/**
	 * Returns the internal list itself, so changes the caller makes to it change this summary.
	 */
	public ArrayList<HPMVPNLicenseInfoBase> getLicenseInfoList() {
		return this.licenseInfoList;
	}
	
	public String toString() {
		String displayStr = "[ ";
		
		for(HPMVPNLicenseInfoBase licInfo : licenseInfoList) {
			// Uses each element's own toString override; an empty list yields "[  ]".
			displayStr += licInfo.toString();
		}
		displayStr += " ]";
		return displayStr;
	}


}
