package com.cisco.smx.reporting.monitor.dao;

import com.cisco.smx.reporting.monitor.shared.data.HPMDataIf;

/**
 * Interface for aggregation data persistence
 * 
 * 
 */
public interface HPMAggregationDataDAOIf {
  /**
   * This method persists the aggregated data in the database.
   * 
   * @param aValueObj the aggregation value object
   * @throws Exception
   */
  void persist(HPMDataIf aValueObj) throws Exception;

  /**
   * This method just purges older data from the database
   * 
   */
  void purge();
}
