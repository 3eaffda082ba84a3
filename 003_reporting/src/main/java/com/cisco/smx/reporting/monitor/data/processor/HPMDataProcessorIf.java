package com.cisco.smx.reporting.monitor.data.processor;

/**
 * Interface for the data processor
 * 
 */
public interface HPMDataProcessorIf
{
  /**
   * This method will process the collected data
   * @throws Exception 
   */
  void process() throws Exception;
}
