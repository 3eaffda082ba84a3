/*
 * Keeps a firewall's interface rows as an ordered, serializable list of HPMFWIFTableRow objects.
 * It is either built empty and filled through the add methods, or built from a list of maps in
 * which each map describes one interface. The map constructor copies each known key into a new row
 * and appends the row in list order. getInterfaces hands out the live collection, so the table and
 * its callers share one list.
 */
package com.cisco.smx.reporting.monitor.shared.data.firewall;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.shared.data.InterfaceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class HPMFWIFTable implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An ArrayList keeps insertion order and allows duplicates; nothing here merges rows that have
	 * the same interface name.
	 */
	private Collection<HPMFWIFTableRow> interfaces = new ArrayList<HPMFWIFTableRow>();
		
	private Class<HPMFWIFTable> clazz = HPMFWIFTable.class;
	
	public HPMFWIFTable() {		
	}
	
	/**
	 * Each map must hold values of the cast types: String, InterfaceType or Long. A wrong type
	 * throws ClassCastException and aborts the whole constructor, while a missing key simply
	 * passes null to the setter. The three keys "IF_NAME", "IF_TYPE" and "IF_IP_ADDR" are literals
	 * here, not FWDataConstants entries.
	 */
	public HPMFWIFTable(ArrayList<HashMap<String, Serializable>> table) {
		
        for (HashMap<String, Serializable> rows : table) {
			HPMFWIFTableRow row = new HPMFWIFTableRow();
			row.setInterfaceName((String)rows.get("IF_NAME"));
			row.setIfType((InterfaceType)rows.get("IF_TYPE"));
			row.setIfIPAddr((String)rows.get("IF_IP_ADDR"));
			row.setAdminStatus((String)rows.get(FWDataConstants.FW_IF_ADMIN_STATUS));
    		row.setLineStatus((String)rows.get(FWDataConstants.FW_IF_LINE_STATUS));
    		row.setThroughput((Long)rows.get(FWDataConstants.FW_IF_THROUGHPUT));
    		row.setDroppedPackets((Long)rows.get(FWDataConstants.FW_IF_DROPPED_PKTS));
    		row.setInputByteCount((Long)rows.get(FWDataConstants.FW_IF_INPUT_BYTE_COUNT));
    		row.setOutputByteCount((Long)rows.get(FWDataConstants.FW_IF_OUTPUT_BYTE_COUNT));
    		row.setAllowedPkts((Long)rows.get(FWDataConstants.FW_IF_PKTS_ALLOWED));
    		row.setAvgPktSize((Long)rows.get(FWDataConstants.FW_IF_AVG_PKT_SIZE));
    		row.setInputPktRate((Long)rows.get(FWDataConstants.FW_IF_INPUT_PKT_RATE));
    		row.setOutputPktRate((Long)rows.get(FWDataConstants.FW_IF_OUTPUT_PKT_RATE));
    		// The error counters are read inside their own try. If one fails, for example a bad
    		// Frame value, the counters after it stay unset and the exception is only logged at
    		// debug level. The row is still added below.
    		try {
        		// Read with IF_CRC ("CRC") rather than an FW_IF_ key, so the producer must store
        		// CRC under that exact value.
        		row.setCrc((Long)rows.get(FWDataConstants.IF_CRC));
        		row.setFrame((Long)rows.get(FWDataConstants.FW_IF_Frame));
        		row.setCollision((Long)rows.get(FWDataConstants.FW_IF_Collision));
        		row.setLateCollision((Long)rows.get(FWDataConstants.FW_IF_Late_Collision));
        		row.setOverRun((Long)rows.get(FWDataConstants.FW_IF_Overrun));
        		row.setUnderRun((Long)rows.get(FWDataConstants.FW_IF_Underrun));
        		row.setBroadcast((Long)rows.get(FWDataConstants.FW_IF_Broadcast));
			} catch (Exception ex) {
				LogUtil.debug(clazz.getName(), "Exception while processing CRC, Frame etc data of interface");
			}
    		this.addFwInterface(row);
        }
	}

	/**
	 * Appends all given rows after the existing ones without checking for duplicates; a null
	 * argument makes addAll throw NullPointerException.
	 */
	public void addFwInterfaceList(Collection<HPMFWIFTableRow> interfaces) {
		(this.interfaces).addAll(interfaces);
	}

	public void addFwInterface(HPMFWIFTableRow fwInterface) {
		(this.interfaces).add(fwInterface);
	}

	public Collection<HPMFWIFTableRow> getInterfaces() {
		return interfaces;
	}
	
	@Override
	public String toString() {
		// The Object.toString prefix (class name and hash) comes first, then each row through its
		// own toString.
		return super.toString() + "HPMFWIFTable [interfaces=" + interfaces + "]";
	}
}
