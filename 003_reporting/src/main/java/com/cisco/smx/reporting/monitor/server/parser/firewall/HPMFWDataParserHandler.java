/*
 * Collects firewall threat-rate counts from an XML document fed through SAX callbacks.
 * startElement matches elements by comparing the hash of their qualified name with constants in
 * HPMFWDataParserConstants. On a basicThreat element it records the type and rate_interval
 * attributes, and on a total element it marks that a count is open. characters then parses that
 * total's text as an integer and files it under the rate interval in one of four TreeMaps, chosen
 * by type. endElement clears the marker, endDocument raises the flag read by isParsingComplete,
 * and the maps and last-total strings are read through the getters afterwards.
 */
package com.cisco.smx.reporting.monitor.server.parser.firewall;

import com.cisco.smx.common.util.LogUtil;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HPMFWDataParserHandler extends DefaultHandler
{
	/**
	 * Tracks which matched element is open: 0 when none, otherwise the matching
	 * HPMFWDataParserConstants value. It is reset to 0 at every element end.
	 */
	private int curNode;
	/**
	 * type and rateInterval hold the attributes of the latest basicThreat element and stay set
	 * until the next one, so every later total is filed under them.
	 */
	private String	type;
	private String  rateInterval;
	
	private String totalAclDropCount;
	
	/**
	 * Holds the text of the current total element and is emptied each time a total element starts.
	 */
	private StringBuilder totalText = new StringBuilder();
	
	private String totalScanningThreatCount;
	/**
	 * The map is keyed by rate interval, and TreeMap keeps it in ascending order. A repeated
	 * interval for the same type overwrites the earlier count, and startDocument does not clear
	 * the map, so reusing the handler keeps earlier entries.
	 */
	TreeMap<Integer, Integer> aclDropMap = new TreeMap<Integer,Integer>();
	
	public String getCurAclDropCount() 
	{
		return totalAclDropCount;
	}
	
	public TreeMap<Integer, Integer> getScanningThreatMap() 
	{
		return scanningThreatMap;
	}
	
	public TreeMap<Integer, Integer> getSynAttackMap() 
	{
		return synAttackMap;
	}

	public String getCurScanningThreatCount() 
	{
		return totalScanningThreatCount;
	}
	
	/**
	 * These three maps use the same interval-keyed layout as aclDropMap, for the scanning-threat,
	 * inspection-drop and syn-attack types.
	 */
	TreeMap<Integer, Integer> scanningThreatMap = new TreeMap<Integer,Integer>();
	TreeMap<Integer, Integer> inspDropMap = new TreeMap<Integer,Integer>();
	TreeMap<Integer, Integer> synAttackMap = new TreeMap<Integer,Integer>();
	
	public TreeMap<Integer, Integer> getAclDropMap() 
	{
		return aclDropMap;
	}
	
	public TreeMap<Integer, Integer> getInspDropMap() 
	{
		return inspDropMap;
	}
	private String totalinspectionDropCount;
	private String totalSynAttackCount;
	
	private boolean parsingComplete = false;
	
	private Class<HPMFWDataParserHandler> clazz = HPMFWDataParserHandler.class;
	
	public boolean isParsingComplete()
	{
		return parsingComplete;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		super.characters(ch, start, length);
		
		// Text outside a total element, or under a type other than the four below, is not stored.
		// Type matching ignores case.
		if(curNode == HPMFWDataParserConstants.total)
		{
			if(type != null && type.equalsIgnoreCase("acl-drop"))
			{
				// The parser may split one text node over several calls; chunks are joined so the
				// count and map entry end up holding the whole text.
				totalAclDropCount = totalText.append(ch, start, length).toString();
				LogUtil.debug(clazz.getName(), "acl-drop is the type Values : rateInterval = " + rateInterval + " \t " +
						"curAclDropCount = " + totalAclDropCount);
				
				if (rateInterval !=null)
				{
					// The map entry is put again on each chunk, so it ends with the value of the
					// full text. For example, rate_interval "600" and total "42" give 600→42.
					// Non-numeric interval or count text makes parseInt throw
					// NumberFormatException out of the parse.
					aclDropMap.put(new Integer(Integer.parseInt(rateInterval)), 
							new Integer(Integer.parseInt(totalAclDropCount)));
					
				}
			}

			if(type != null && type.equalsIgnoreCase("scanning-threat"))
			{
				totalScanningThreatCount = totalText.append(ch, start, length).toString();
				LogUtil.debug(clazz.getName(), "scanningThrea is the type Values : rateInterval = " + rateInterval + " \t " +
						"curScanningThreatCount = " + totalScanningThreatCount);
				
				if (rateInterval !=null)
				{
					scanningThreatMap.put(new Integer(Integer.parseInt(rateInterval)), 
							new Integer(Integer.parseInt(totalScanningThreatCount)));
					
				}
			}
			if(type != null && type.equalsIgnoreCase("inspection-drop"))
			{
				totalinspectionDropCount = totalText.append(ch, start, length).toString();
				if (rateInterval !=null)
				{
					inspDropMap.put(new Integer(Integer.parseInt(rateInterval)), 
							new Integer(Integer.parseInt(totalinspectionDropCount)));
				}
			}
			
			if(type != null && type.equalsIgnoreCase("syn-attack"))
			{
				totalSynAttackCount = totalText.append(ch, start, length).toString();
				
				if (rateInterval !=null)
				{
					synAttackMap.put(new Integer(Integer.parseInt(rateInterval)), 
							new Integer(Integer.parseInt(totalSynAttackCount)));
				}
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
		
		parsingComplete = true;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		super.endElement(uri, localName, qName);
		
		// Any closing tag clears the marker, so text that follows a nested element's end inside a
		// total is not collected.
		curNode = 0;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		
		curNode = 0;
		// Only the completion flag is cleared here; the maps and total strings keep values from
		// any earlier parse.
		parsingComplete = false;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		
		// Elements are compared by the hash of the qualified name, not by the string. An element
		// matching none of the constants leaves curNode as it was.
		int nameHash = qName.hashCode();
		
		if(nameHash == HPMFWDataParserConstants.basicThreat)
		{
			curNode = HPMFWDataParserConstants.basicThreat;
			type = attributes.getValue("type");
			rateInterval = attributes.getValue("rate_interval");
		}
		else if(nameHash == HPMFWDataParserConstants.total)
		{
			curNode = HPMFWDataParserConstants.total;
			// Clearing the buffer here keeps one total's text from being appended to the previous
			// total's text.
			totalText.setLength(0);
		}
		else if (nameHash == HPMFWDataParserConstants.current)
		{
			// characters has no branch for the current node, so text inside this element is not
			// recorded.
			curNode = HPMFWDataParserConstants.current;
		}
	}

}
