/*
 * Query manager bound to a single event store, which it passes to each runner and reports as its
 * only store.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.eventing.engine.store.Store;

public class EventQueryManager extends QueryManager {
	
	private Store _store;
	

	public EventQueryManager(String name, Store store) {
		super(name);
		this._store = store;
		// Built here, after _store is set, because createQueryCache reads it.
		queryCache = createQueryCache();
	}

	@Override
	protected QueryCache createQueryCache() {
		// Keeps at most 2 cached results in memory and 10 in total.
		return new QueryCache(_store, 2, 10);
	}
	
	@Override
	protected QueryRunner createQueryRunner(ClientTask task) {
		return new EventQueryRunner((QueryTask)task, _store);
	}
	
	public Store getStore() {
		return _store;
	}

	@Override
	protected Store[] getStores() {
		Store[] stores = new Store[1];
		stores[0] = _store;
		return stores;
	}
}
