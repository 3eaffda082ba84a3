/*
 * One license record holding a VPN type label and four integer counts. It is set through the
 * constructor or setters and rendered on one tab-separated line. It extends the shared base so it
 * can sit in an HPMVPNLicenseInfoSummary list beside the 7X form.
 */
package com.cisco.smx.reporting.monitor.shared.data;

public class HPMVPNLicenseInfo extends HPMVPNLicenseInfoBase {
	private static final long serialVersionUID = -2742913826720624205L;
	private int totalLicenses;
	private int confLicenses;
	private int activeLicenses;
	private int usageLoad;
	private String vpnType;
	
	/**
	 * Note that the argument order puts vpnType first, unlike the field order.
	 */
	public HPMVPNLicenseInfo(String vpnType, int totalLicenses, int confLicenses, int activeLicenses, int usageLoad) {
		this.totalLicenses = totalLicenses;
		this.confLicenses = confLicenses;
		this.activeLicenses = activeLicenses;
		this.usageLoad = usageLoad;
		this.vpnType = vpnType;
	}

	public String getVpnType() {
		return vpnType;
	}

	public void setVpnType(String vpnType) {
		this.vpnType = vpnType;
	}

	public int getTotalLicenses() {
		return totalLicenses;
	}
	
	public void setTotalLicenses(int totalLicenses) {
		this.totalLicenses = totalLicenses;
	}
	
	public int getConfLicenses() {
		return confLicenses;
	}
	
	public void setConfLicenses(int confLicenses) {
		this.confLicenses = confLicenses;
	}
	
	public int getActiveLicenses() {
		return activeLicenses;
	}
	
	public void setActiveLicenses(int activeLicenses) {
		this.activeLicenses = activeLicenses;
	}
	
	public int getUsageLoad() {
		return usageLoad;
	}
	
	public void setUsageLoad(int usageLoad) {
		this.usageLoad = usageLoad;
	}
	
	/**
	 * For example, type "X" with counts 10, 8, 5, 3 renders as "[ License Info:  VPN Type :
	 * X\tTotal : 10\tConfigured : 8\tActive : 5\tUsage Load : 3 ]".
	 */
	public String toString() {
		String displayStr = "[ License Info:  ";
		
		displayStr += "VPN Type : " + this.getVpnType() + "\t";
		displayStr += "Total : " + this.getTotalLicenses() + "\t";
		displayStr += "Configured : " + this.getConfLicenses() + "\t";
		displayStr += "Active : " + this.getActiveLicenses() + "\t";
		displayStr += "Usage Load : " + this.getUsageLoad();
		displayStr += " ]";
		
		return displayStr;
	}

}
