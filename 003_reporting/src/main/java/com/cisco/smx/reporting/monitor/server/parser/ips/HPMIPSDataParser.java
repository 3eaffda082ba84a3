/*
 * Sets up JAXB unmarshalling for the classes bound in its own package, as the IPS implementation
 * of the data-parser interface. The constructor runs load, which builds a JAXBContext from
 * CONTEXT_PATH and an unmarshaller from that context, and keeps both in fields.
 */
package com.cisco.smx.reporting.monitor.server.parser.ips;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.common.HPMException;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;
import com.cisco.smx.reporting.monitor.shared.data.RYGStatus;

import java.io.Serializable;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class HPMIPSDataParser implements HPMDataParserIf {

	public final Class<HPMIPSDataParser> clazz = HPMIPSDataParser.class;
	
	private JAXBContext jc;
	private Unmarshaller unmarshaller = null;	

	private RYGStatus  eventStatus;
	private RYGStatus gcStatus;
	private RYGStatus licExpiryStatus;
	
	private String bypassMode = "No";
	
	/**
	 * JAXB treats this value as a package name and looks in that package for its ObjectFactory or
	 * jaxb.index to find the bound classes.
	 */
	private final String CONTEXT_PATH = "com.cisco.smx.reporting.monitor.server.parser.ips";
	
	public HPMIPSDataParser() {
		load();
	}
	
	/**
	 * Any failure is only logged, so construction still succeeds and unmarshaller stays null.
	 */
	private void load() {
		try {

			jc = JAXBContext.newInstance(CONTEXT_PATH);
			unmarshaller = jc.createUnmarshaller();

		} catch (JAXBException ex) {
			LogUtil.error(clazz, "Exception in Unmarshallar creation", ex);
		} catch (Exception ex) {
			LogUtil.error(clazz, ex);
		}
	}	

	@Override
	public HashMap<String, Serializable> parse(HPMDataCollectionObj dataCollectionObj)
			throws HPMException {
		return null;
	}
	
	public void parse(String inputFileName) {
	}
    
    
}
