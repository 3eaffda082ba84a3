/*
 * Query manager over a set of report stores. Each task gets a ReportQueryRunner over all the
 * stores, and the cache is built on the first store.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.eventing.engine.store.Store;
import com.cisco.smx.reporting.store.ReportStore;

public class ReportQueryManager extends QueryManager {

	private ReportStore[] _stores;
	public ReportQueryManager(String name, ReportStore... stores) {
		super(name);
		
		_stores = stores;
		// Must come after _stores is assigned, because createQueryCache reads _stores[0]; this
		// needs at least one store.
		queryCache = createQueryCache();
	}
	
	protected QueryCache createQueryCache() {
		return new QueryCache(_stores[0], 2,10);
	}
		
	protected QueryRunner createQueryRunner(ClientTask task) {

		return new ReportQueryRunner((QueryTask) task, _stores);
	}

	protected Store[] getStores() {
		return _stores;
	}
}
