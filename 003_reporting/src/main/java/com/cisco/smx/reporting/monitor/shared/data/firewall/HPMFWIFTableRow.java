/*
 * Holds one row of per-interface counters and status text for a firewall device as a serializable
 * bean. It is filled either through the ten-argument constructor or through the empty constructor
 * plus setters. The status getters do not return the stored text: they reduce the admin and line
 * status strings to small integer codes with case-insensitive substring tests. getIfStatusForAlert
 * and toString work from the raw strings instead. Counters such as crc, frame and the packet rates
 * have no constructor argument and stay 0 until their setters run.
 */
package com.cisco.smx.reporting.monitor.shared.data.firewall;

import com.cisco.smx.reporting.monitor.shared.data.InterfaceType;

import java.io.Serializable;

public class HPMFWIFTableRow implements Serializable
{
    /**
     * Fixed serialization version; serialized rows read back into this class only while this value
     * stays the same.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Matched as a lowercase substring of the lowercased admin status, so text such as
     * "Administratively Down" is recognized whatever its case.
     */
    private static final String ADMIN = "administratively";
    /**
     * Lowercase substring tested by both status getters; status text containing it anywhere counts
     * as down.
     */
    private static final String DOWN = "down";

    /**
     * The fields have package-private access, so classes in this package can read and write them
     * without going through the setters.
     */
    String interfaceName;
    InterfaceType ifType;
    String ifIPAddr;
    long throughput;
    long droppedPackets;
    String adminStatus;
    String lineStatus;
    long inputByteCount;
    long outputByteCount;
    long deviceID;
    long crc;
    long frame;
    long overRun;
    long underRun;
    long collision;
    long lateCollision;
    long broadcast;
    long avgPktSize;
    long allowedPkts;
    long inputPktRate;
    long outputPktRate;

    public long getInputPktRate() {
        return inputPktRate;
    }

    public void setInputPktRate(long inputPktRate) {
        this.inputPktRate = inputPktRate;
    }

    public long getOutputPktRate() {
        return outputPktRate;
    }

    public void setOutputPktRate(long outputPktRate) {
        this.outputPktRate = outputPktRate;
    }

    public long getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(long broadcast) {
        this.broadcast = broadcast;
    }

    public long getAvgPktSize() {
        return avgPktSize;
    }

    public void setAvgPktSize(long avgPktSize) {
        this.avgPktSize = avgPktSize;
    }

    public long getAllowedPkts() {
        return allowedPkts;
    }

    public void setAllowedPkts(long allowedPkts) {
        this.allowedPkts = allowedPkts;
    }

    public long getFrame() {
        return frame;
    }

    public void setFrame(long frame) {
        this.frame = frame;
    }

    public long getOverRun() {
        return overRun;
    }

    public void setOverRun(long overRun) {
        this.overRun = overRun;
    }

    public long getUnderRun() {
        return underRun;
    }

    public void setUnderRun(long underRun) {
        this.underRun = underRun;
    }

    public long getCollision() {
        return collision;
    }

    public void setCollision(long collision) {
        this.collision = collision;
    }

    public long getLateCollision() {
        return lateCollision;
    }

    public void setLateCollision(long lateCollision) {
        this.lateCollision = lateCollision;
    }

    public long getCrc() {
        return crc;
    }

    public void setCrc(long crc) {
        this.crc = crc;
    }

    public long getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * The oid argument is accepted but not stored. ibc and obc become the input and output byte
     * counts, and every counter without an argument keeps its default of 0.
     */
    public HPMFWIFTableRow(String oid, final String interfaceName,
		   final long throughput, final long droppedPackets,
		   final String adminStatus, final InterfaceType ifType,
		   final String ifIPAddr, final String lineStatus,
		   long ibc, long obc)
    {
	this.interfaceName = interfaceName;
	this.ifType = ifType;
	this.ifIPAddr = ifIPAddr;
	this.throughput = throughput;
	this.droppedPackets = droppedPackets;
	this.adminStatus = adminStatus;
	this.lineStatus = lineStatus;
	this.inputByteCount = ibc;
	this.outputByteCount = obc;
    }

    /**
     * Leaves every field null or 0 until the setters run.
     */
    public HPMFWIFTableRow()
    {
    }

    public String getInterfaceName()
    {
	return interfaceName;
    }

    public void setInterfaceName(String interfaceName)
    {
	this.interfaceName = interfaceName;
    }

    public InterfaceType getIfType()
    {
	return ifType;
    }

    public void setIfType(InterfaceType ifType)
    {
	this.ifType = ifType;
    }

    public String getIfIPAddr()
    {
	return ifIPAddr;
    }

    public void setIfIPAddr(String ifIPAddr)
    {
	this.ifIPAddr = ifIPAddr;
    }

    public long getThroughput()
    {
	return throughput;
    }

    public void setThroughput(long throughput)
    {
	this.throughput = throughput;
    }

    public long getDroppedPackets()
    {
	return droppedPackets;
    }

    public void setDroppedPackets(long droppedPackets)
    {
	this.droppedPackets = droppedPackets;
    }

    /**
     * Returns 2 when the text contains "administratively", else 1 when it is non-empty and lacks
     * "down", else 0. The first test wins, so "administratively down" gives 2, "up" gives 1, and
     * "down", empty or null give 0. The getter returns a code while setAdminStatus takes text.
     */
    public int getAdminStatus()
    {
	if(adminStatus != null && adminStatus.length() != 0
	   && adminStatus.toLowerCase().indexOf(ADMIN) >= 0)
	    return 2;
	// Reached only when "administratively" is absent, so this branch separates plain up text from
	// down text.
	if(adminStatus != null && adminStatus.length() != 0
		   && adminStatus.toLowerCase().indexOf(DOWN) < 0)
	    return 1;
	return 0;
    }

    public void setAdminStatus(String adminStatus)
    {
	this.adminStatus = adminStatus;
    }

    /**
     * Uses the same down test as the admin status but has no administratively case: "up" gives 1,
     * while "down", "administratively down", empty or null give 0.
     */
    public int getLineStatus()
    {
	if(lineStatus != null && lineStatus.length() != 0
		   && lineStatus.toLowerCase().indexOf(DOWN) < 0)
	    return 1;
	return 0;
    }

    public void setLineStatus(String lineStatus)
    {
	this.lineStatus = lineStatus;
    }

    /*
     * if administratively up and oper down, then it's down; otherwise it's up
     */
    public String getIfStatusForAlert()
    {
	// Uses the raw strings, not the numeric codes, so a null adminStatus or lineStatus never
	// matches, and lineStatus is never read unless adminStatus is exactly "up",
	// ignoring case.
	if("up".equalsIgnoreCase(adminStatus) && "down".equalsIgnoreCase(lineStatus)) return "down";
	return "up"; 
    }
 
    public long getInputByteCount() {
        return inputByteCount;
    }

    public void setInputByteCount(long inputByteCount) {
        this.inputByteCount = inputByteCount;
    }

    public long getOutputByteCount() {
        return outputByteCount;
    }

    public void setOutputByteCount(long outputByteCount) {
        this.outputByteCount = outputByteCount;
    }

    @Override
    public String toString() {
      // Prints the raw adminStatus text, not the getAdminStatus code, after the default Object
      // form of class name and hash.
      return super.toString()+" HPMFWIFTableRow [interfaceName=" + interfaceName + ", status=" + adminStatus +
      ", throughput=" + throughput + ", droppedPackets=" + droppedPackets +
      ", inputByteCount=" + inputByteCount + ", outputByteCount=" + outputByteCount+ "]";
    }
}
