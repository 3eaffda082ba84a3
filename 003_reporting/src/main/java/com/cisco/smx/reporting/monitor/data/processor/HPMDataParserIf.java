package com.cisco.smx.reporting.monitor.data.processor;

import com.cisco.smx.reporting.monitor.common.HPMException;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 
 * Interface for the data parsers. There will be a parser defined to parse string response of 
 * each external command.
 *  
 */
public interface HPMDataParserIf
{
  /**This method parses the response from the external command and initiate analysing each 
   * derived attributes
   * @param dcObj
   * @return
   * @throws HPMException 
   */
  HashMap<String, Serializable> parse(HPMDataCollectionObj dcObj) throws HPMException;
}
