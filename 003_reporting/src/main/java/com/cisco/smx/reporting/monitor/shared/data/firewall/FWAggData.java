/*
 * Holds one aggregated firewall sample for a single device: the device id and timestamp, exposed
 * through the HPMAggDataIf overrides, plus CPU and memory as ints and connection, translation,
 * throughput and dropped-packet figures as longs. It is a plain mutable bean: every field starts
 * at 0 and is filled only through its setter, with no checks on range or sign.
 */
package com.cisco.smx.reporting.monitor.shared.data.firewall;

import com.cisco.smx.reporting.monitor.shared.data.HPMAggDataIf;

public class FWAggData implements HPMAggDataIf {

	private static final long serialVersionUID = 5674867917848688937L;

	/**
	 * Returned through the interface override getDeviceId, so callers that see only HPMAggDataIf
	 * can still group samples by device.
	 */
	private long deviceId;

	/**
	 * Returned through the interface override getTimeStamp; it stays 0 until setTimeStamp is
	 * called.
	 */
	private long timeStamp;

	//Resource Information
	private int cpu ;
	private int memory ;

	//Connection Information
	private long conns ;
	private long xlates ;
	private long connRate ;
	private long xlateRate ;

	//Packet Information
	private long throughput ;
	private long droppedPkts ;


	@Override
	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public int getCpu() {
		return cpu;
	}

	public void setCpu(int cpu) {
		this.cpu = cpu;
	}

	public int getMemory() {
		return memory;
	}

	public void setMemory(int memory) {
		this.memory = memory;
	}

	public long getConns() {
		return conns;
	}

	public void setConns(long conns) {
		this.conns = conns;
	}

	public long getXlates() {
		return xlates;
	}

	public void setXlates(long xlates) {
		this.xlates = xlates;
	}

	public long getConnRate() {
		return connRate;
	}

	public void setConnRate(long connRate) {
		this.connRate = connRate;
	}

	public long getXlateRate() {
		return xlateRate;
	}

	public void setXlateRate(long xlateRate) {
		this.xlateRate = xlateRate;
	}

	public long getThroughput() {
		return throughput;
	}

	public void setThroughput(long throughput) {
		this.throughput = throughput;
	}

	public long getDroppedPkts() {
		return droppedPkts;
	}

	public void setDroppedPkts(long droppedPkts) {
		this.droppedPkts = droppedPkts;
	}

	@Override
	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

}
