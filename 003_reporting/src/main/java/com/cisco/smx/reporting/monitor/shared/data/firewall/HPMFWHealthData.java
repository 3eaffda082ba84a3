/*
 * Holds one poll's health snapshot for a firewall device, built on HPMData with the device id,
 * poll timestamp and key passed to the constructor. The rest is filled through setters: resource
 * use, software version and mode, connection and translation counts and rates, failover state,
 * totals, configuration state, four drop-packet categories and an interface table. Several getters
 * are aliases over the same field. Helpers such as getPeerStatusForAlert,
 * getConfigModifiedForAlert and getFailoverDate turn raw values into the form alert code compares.
 * The fields have no access modifier, so classes in this package can also read and write them
 * directly.
 */
package com.cisco.smx.reporting.monitor.shared.data.firewall;

import com.cisco.smx.reporting.monitor.shared.data.HPMData;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;
import com.cisco.smx.reporting.monitor.shared.data.RYGStatus;

import java.util.Collection;

public class HPMFWHealthData extends HPMData {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setDevHealth is called; toString then prints "null".
	 */
	RYGStatus devHealth;
	int cpuUsage;
	int memUsage;
	long memUsed;
	long memFree;
	String swVersion;
	String mode;
	String contextMode;
	
	long conns;
	/**
	 * Shared by two getter and setter pairs: getXlates/setXlates and
	 * getTranslations/setTranslations read and write this one field.
	 */
	long xlates; //translations
	long maxConns;
	long maxXlates; //translations
	long connRate;
	/**
	 * Also shared by getTxRate/setTxRate and getXlationRate/setXlationRate.
	 */
	long xlationRate;
	
	String failoverStatus;
	String hostRole;
	String hostStatus;
	String peerRole;
	String peerStatus;
	/**
	 * Zero means "not set". getFailoverDate maps 0 to null, so a real date value of 0 cannot be
	 * told apart from no date.
	 */
	long failoverDate;
	String failoverReason;
	
	int failoverOccurred;
	long totalThroughput;
	long totalDroppedPkts;
	/**
	 * The explicit 0 is the same as the Java default, so a fresh object and one given
	 * setDeviceStatus(0) look alike.
	 */
	int deviceStatus=0;
	long uptime;
	long configModValue;
	long configSavedValue;
	
	boolean configModified;
	
	/**
	 * These four counters are int, unlike totalDroppedPkts, which is long. The constructor starts
	 * them at UNDEFINED rather than 0.
	 */
	int aclDropPackets;
	int scanningThreatDropPackets; 
	int inspectionDropPackets;
	int synAttackDropPackets;

	HPMFWIFTable ifTable;

	public int getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(int deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	/**
	 * Passes identity to HPMData first, then sets the four drop counters to -1 (UNDEFINED). A
	 * reader therefore sees -1 for a category never reported and 0 only when 0 was set. Every
	 * other numeric field starts at 0 and every String at null.
	 */
	public HPMFWHealthData(long devID, long pollTimeStamp, HPMValueObjectKeys key) {
		super(devID, pollTimeStamp, key);
		this.synAttackDropPackets = FWDataConstants.UNDEFINED;
		this.inspectionDropPackets = FWDataConstants.UNDEFINED;
		this.scanningThreatDropPackets  = FWDataConstants.UNDEFINED;
		this.aclDropPackets  = FWDataConstants.UNDEFINED;
	}

	public RYGStatus getDevHealth() {
		return devHealth;
	}

	public void setDevHealth(RYGStatus devHealth) {
		this.devHealth = devHealth;
	}

	public int getCpuUsage() {
		return cpuUsage;
	}

	public void setCpuUsage(int cpuUsage) {
		this.cpuUsage = cpuUsage;
	}

	public long getMemUsed() {
		return memUsed;
	}

	public void setMemUsed(long memUsed) {
		this.memUsed = memUsed;
	}

	public long getMemFree() {
		return memFree;
	}

	public void setMemFree(long memFree) {
		this.memFree = memFree;
	}

	public String getSwVersion() {
		return swVersion;
	}

	public void setSwVersion(String swVersion) {
		this.swVersion = swVersion;
	}

	public long getConns() {
		return conns;
	}

	public void setConns(long conns) {
		this.conns = conns;
	}

	public long getTranslations() {
		return xlates;
	}

	public void setTranslations(long translations) {
		this.xlates = translations;
	}

	public long getConnRate() {
		return connRate;
	}

	public void setConnRate(long connRate) {
		this.connRate = connRate;
	}

	public long getTxRate() {
		return xlationRate;
	}

	public void setTxRate(long txRate) {
		this.xlationRate = txRate;
	}

	public String getFailoverStatus() {
		return failoverStatus;
	}

	public void setFailoverStatus(String failoverStatus) {
		this.failoverStatus = failoverStatus;
	}

	public String getHostRole() {
		return hostRole;
	}

	public void setHostRole(String hostRole) {
		this.hostRole = hostRole;
	}

	public String getPeerRole() {
		return peerRole;
	}

	public void setPeerRole(String peerRole) {
		this.peerRole = peerRole;
	}

	public String getPeerStatus() {
		return peerStatus;
	}
	
	/**
	 * Reduces the free-text peer status to "down" or "up" with a case-insensitive substring test.
	 * For example, "Failed DOWN" lowercases to "failed down", which contains "down", so it yields
	 * "down". "Standby Ready" has no "down", so it yields "up". A null status stays null, so
	 * callers must handle three outcomes.
	 */
	public String getPeerStatusForAlert() {
		if ( this.peerStatus == null)
		{
			return null;
		}
		else {
			return this.peerStatus.toLowerCase().indexOf("down") >= 0 ? "down" : "up"; 
		}
	}

	public void setPeerStatus(String peerStatus) {
		this.peerStatus = peerStatus;
	}


	public long getUptime() {
		return uptime;
	}

	public void setUptime(long uptime) {
		this.uptime = uptime;
	}

	
	public boolean isConfigModified() {
		return configModified;
	}
	
	/**
	 * Turns the flag into the words "yes" and "no" that alert code compares, instead of exposing
	 * the boolean.
	 */
	public String getConfigModifiedForAlert() {
		return configModified ? "yes" : "no";
	}

	public void setConfigModified(boolean configModified) {
		this.configModified = configModified;
	}

	public long getConfigModValue() {
		return configModValue;
	}

	public void setConfigModValue(long configModValue) {
		this.configModValue = configModValue;
	}

	public long getConfigSavedValue() {
		return configSavedValue;
	}

	public void setConfigSavedValue(long configSavedValue) {
		this.configSavedValue = configSavedValue;
	}

	public int getMemUsage() {
		return memUsage;
	}

	public void setMemUsage(int memUsage) {
		this.memUsage = memUsage;
	}

	public long getXlates() {
		return xlates;
	}

	public void setXlates(long xlates) {
		this.xlates = xlates;
	}

	public long getMaxConns() {
		return maxConns;
	}

	public void setMaxConns(long maxConns) {
		this.maxConns = maxConns;
	}

	public long getMaxXlates() {
		return maxXlates;
	}

	public void setMaxXlates(long maxXlates) {
		this.maxXlates = maxXlates;
	}

	public long getXlationRate() {
		return xlationRate;
	}

	public void setXlationRate(long xlationRate) {
		this.xlationRate = xlationRate;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getContextMode() {
		return contextMode;
	}

	public void setContextMode(String contextMode) {
		this.contextMode = contextMode;
	}

	public long getTotalThroughput() {
		return totalThroughput;
	}

	public void setTotalThroughput(long totalThroughput) {
		this.totalThroughput = totalThroughput;
	}
	
	/**
	 * Another name for totalThroughput; it has no setter of its own, so use setTotalThroughput.
	 */
	public long getThroughput() {
		return this.totalThroughput;
	}

	public int getAclDropPackets() {
		return aclDropPackets;
	}

	public void setAclDropPackets(int aclDropPackets) {
		this.aclDropPackets = aclDropPackets;
	}

	public int getScanningThreatDropPackets() {
		return scanningThreatDropPackets;
	}

	public void setScanningThreatDropPackets(int scanningThreatDropPackets) {
		this.scanningThreatDropPackets = scanningThreatDropPackets;
	}

	public int getInspectionDropPackets() {
		return inspectionDropPackets;
	}

	public void setInspectionDropPackets(int inspectionDropPackets) {
		this.inspectionDropPackets = inspectionDropPackets;
	}

	public int getSynAttackDropPackets() {
		return synAttackDropPackets;
	}

	public void setSynAttackDropPackets(int synAttackDropPackets) {
		this.synAttackDropPackets = synAttackDropPackets;
	}

	public long getTotalDroppedPkts() {
		return totalDroppedPkts;
	}

	public void setTotalDroppedPkts(long totalDroppedPkts) {
		this.totalDroppedPkts = totalDroppedPkts;
	}

	public HPMFWIFTable getIfTable() {
		return ifTable;
	}

	public void setIfTable(HPMFWIFTable ifTable) {
		this.ifTable = ifTable;
	}
	
	/**
	 * Requires setIfTable to have been called with a non-null table; otherwise the call on a null
	 * ifTable throws NullPointerException. It returns the table's own collection, so adding or
	 * removing through it changes the table.
	 */
	public Collection<HPMFWIFTableRow> getIfTableRowList() {
		return ifTable.getInterfaces();
	}

	/**
	 * Returns a boxed Long so that the stored 0 can become null. For example, after
	 * setFailoverDate(0) this returns null, and after setFailoverDate(5) it returns 5.
	 */
	public Long getFailoverDate() {
		if(this.failoverDate==0)
			return null;
		return failoverDate;
	}

	public void setFailoverDate(long foverDate) {
		this.failoverDate = foverDate;
	}

	public String getFailoverReason() {
		return failoverReason;
	}

	public void setFailoverReason(String failoverReason) {
		this.failoverReason = failoverReason;
	}

	public String getHostStatus() {
		return hostStatus;
	}

	public void setHostStatus(String hostStatus) {
		this.hostStatus = hostStatus;
	}

	public int getFailoverOccurred() {
		return failoverOccurred;
	}

	/**
	 * The stored int is not checked or limited to any set of values.
	 */
	public void setFailoverOccurred(int hasFailoverOccurred) {
		this.failoverOccurred = hasFailoverOccurred;
	}

	/**
	 * Lists fields in alphabetical order but leaves out hostStatus, failoverDate, failoverReason,
	 * failoverOccurred, deviceStatus and everything held in HPMData. A new field must be added
	 * here by hand to appear in the output; ifTable prints through its own toString.
	 */
	@Override
	public String toString() {
		return "HPMFWHealthData [aclDropPackets=" + aclDropPackets + ", configModValue=" + configModValue
				+ ", configModified=" + configModified + ", configSavedValue=" + configSavedValue + ", connRate="
				+ connRate + ", conns=" + conns + ", contextMode=" + contextMode + ", cpuUsage=" + cpuUsage
				+ ", devHealth=" + devHealth + ", failoverStatus=" + failoverStatus + ", hostRole=" + hostRole
				+ ", ifTable=" + ifTable + ", inspectionDropPackets=" + inspectionDropPackets + ", maxConns="
				+ maxConns + ", maxXlates=" + maxXlates + ", memFree=" + memFree + ", memUsage=" + memUsage
				+ ", memUsed=" + memUsed + ", mode=" + mode + ", peerRole=" + peerRole + ", peerStatus=" + peerStatus
				+ ", scanningThreatDropPackets=" + scanningThreatDropPackets + ", swVersion=" + swVersion
				+ ", synAttackDropPackets=" + synAttackDropPackets + ", totalDroppedPkts=" + totalDroppedPkts
				+ ", totalThroughput=" + totalThroughput + ", uptime=" + uptime + ", xlates=" + xlates
				+ ", xlationRate=" + xlationRate + "]";
	}

	public static void main(String args[]) {
		
	}

	

}
