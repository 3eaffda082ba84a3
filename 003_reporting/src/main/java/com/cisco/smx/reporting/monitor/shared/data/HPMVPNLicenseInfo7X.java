/*
 * An alternative license record that carries only two limits, with its own one-line rendering.
 */
package com.cisco.smx.reporting.monitor.shared.data;

public class HPMVPNLicenseInfo7X extends HPMVPNLicenseInfoBase{

	private static final long serialVersionUID = 1907613279298073529L;
	
	/**
	 * These fields are package-private, so same-package code can set them directly. No constructor
	 * sets them, so they start at 0.
	 */
	int ipsecLimit;
	int webvpnLimit;
	public int getIpsecLimit() {
		return ipsecLimit;
	}
	public void setIpsecLimit(int ipsecLimit) {
		this.ipsecLimit = ipsecLimit;
	}
	public int getWebvpnLimit() {
		return webvpnLimit;
	}
	public void setWebvpnLimit(int webvpnLimit) {
		this.webvpnLimit = webvpnLimit;
	}
	/**
	 * A trailing tab precedes " ]", for example "[ License Info:  IPSec Limit : 0\tWebVpn Limit :
	 * 0\t ]".
	 */
	public String toString() {
		String displayStr = "[ License Info:  ";
		
		displayStr += "IPSec Limit : " + this.getIpsecLimit() + "\t";
		displayStr += "WebVpn Limit : " + this.getWebvpnLimit() + "\t";
		displayStr += " ]";
		
		return displayStr;
	}
	
}
