package com.cisco.smx.reporting.monitor.data.processor;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

/**
 * Interface for the analysers. There will be one generator, which will be calling each
 * analyser as necessary. 
 *  
 */
public interface HPMDerviedAttrGeneratorIf
{
  /**This method will generate list of derived attributes for the given poll key
   * @param pollKey 
   * @param derivedAttribute the list of derived attribute names
   * @return
   */
  public HashMap<String, Serializable> generateDerivedAttrs(String pollKey, Collection<String> derivedAttribute);
}
