/*
 * Stores five events in a temporary Store, then checks searches run as EventQueryManager tasks and
 * the spill-to-disk paths of QueryCache and TaskResults. The static store, manager and t0 are set
 * once in storeEvents and only read by the tests. Events are stored and committed before the
 * manager is built, and the manager is stopped before the store is shut down. Each search blocks
 * on its task's future before reading the query's result.
 */
package com.cisco.smx.reporting.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.common.util.SystemCommand;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.store.Store;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.VirtualFieldPopulator;
import com.cisco.smx.eventing.event.fields.IntEvField;
import com.cisco.smx.eventing.event.fields.constraint.ConstraintHelper;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Events 1..5 (one second apart, Cpu_Usage 10..50) stored through Store.processQueryRecord and
 * searched through EventQueryManager tasks.
 */
public class EventQueryTest {

	/**
	 * Class rule: one folder serves every test and holds both the store and its querycache
	 * directory.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Store store;
	private static EventQueryManager manager;
	private static long t0;

	@BeforeClass
	public static void storeEvents() throws Exception {
		EvEventSystem system = new EvEventSystem("EventServer");
		VirtualFieldPopulator populator = new VirtualFieldPopulator();
		populator.setCatalogFiles(Collections.singletonList("catalog/EventTypeCatalog.xml"));
		populator.initialize();
		system.addComponent(populator);

		store = new Store("eventStore", tmp.getRoot() + "/events", new SystemCommand(), false, QueryRecord.Type.EVENT,
				null, null, false, false, false);
		// Event i gets recvTime t0 + i*1000, so event 5 sits at t0+5000 and all five fall inside
		// the window t0..t0+10000 used by most tests.
		t0 = System.currentTimeMillis() - 10000;
		for (int i = 1; i <= 5; i++) {
			store.processQueryRecord(event(i, t0 + i * 1000));
		}
		// Commits the five records before the manager is created and before any query runs.
		store.commit();
		manager = new EventQueryManager("eventQueryManager", store);
	}

	@AfterClass
	public static void shutdown() {
		manager.setStop();
		store.shutdown();
	}

	static Event event(long id, long recvTime) {
		Event ev = new Event();
		ev.setId(id);
		ev.setRecvTime(recvTime);
		// Field 23001 is Cpu_Usage and holds id*10, so event 3 carries 30.
		ev.addField(new IntEvField(23001, (int) id * 10));
		return ev;
	}

	/**
	 * Carries only an id, with no field 23001, to test sorting of records that lack the sort
	 * field.
	 */
	private static QueryRecord withoutCpu(long id) {
		Event ev = new Event();
		ev.setId(id);
		return ev;
	}

	private static List<Long> ids(List<QueryRecord> records) {
		List<Long> ids = new ArrayList<Long>();
		for (QueryRecord record : records) {
			ids.add(((Event) record).getId());
		}
		return ids;
	}

	/**
	 * Waits for the pooled task so getResult is read only after the search has filled it.
	 */
	private static List<Long> search(PagenateQuery query) throws Exception {
		manager.executeQuery(query).get();
		return ids(query.getResult());
	}

	private static FieldConstraints condition(String json) {
		return ConstraintHelper.getFilter(json, false);
	}

	@Test
	public void storedEventsComeBackInTimeOrder() throws Exception {
		FieldConstraints all = condition(null);
		long end = t0 + 10000;
		// Default order is newest first; the true flag gives ascending order; a limit of 3 keeps
		// the newest three; the window t0+2000..t0+4000 returns events 2 to 4, so both ends are
		// included.
		assertEquals(Arrays.asList(5L, 4L, 3L, 2L, 1L), search(new PagenateQuery(t0, end, all, 5000)));
		assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), search(new PagenateQuery(t0, end, all, 5000, true)));
		assertEquals(Arrays.asList(5L, 4L, 3L), search(new PagenateQuery(t0, end, all, 3)));
		assertEquals(Arrays.asList(4L, 3L, 2L), search(new PagenateQuery(t0 + 2000, t0 + 4000, all, 5000)));
	}

	@Test
	public void conditionOnNonIndexedField() throws Exception {
		PagenateQuery query = new PagenateQuery(t0, t0 + 10000, condition(
				"{\"op\":\"ALL\",\"items\":[{\"name\":[\"Cpu_Usage\"],\"include\":[\"true\"],\"value\":[\"20-40\"]}]}"), 5000);
		assertTrue(query.getFilter() != null);
		// The range 20-40 includes both ends: events 2, 3 and 4 carry 20, 30 and 40.
		assertEquals(Arrays.asList(4L, 3L, 2L), search(query));
	}

	@Test
	public void pooledSearchCountsAsRunning() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch started = new CountDownLatch(1);
		// pre() holds the task until release is counted down, while started tells the test the
		// task has begun.
		PagenateQuery query = new PagenateQuery(t0, t0 + 10000, condition(null), 5000) {
			@Override
			public void pre() {
				started.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		Future<?> future = manager.executeQuery(query);
		started.await();
		assertTrue(query.isRunning());
		release.countDown();
		future.get();
		assertFalse(query.isRunning());
	}

	@Test
	public void recordsWithoutTheSortFieldKeepTheirOrder() throws Exception {
		QueryCache cache = new QueryCache(store, 2, 10);
		cache.cacheResult("sorted", Arrays.asList(withoutCpu(1), event(2, t0), withoutCpu(3), withoutCpu(4)));
		List<PagenateQuery.SortByField> byCpu = Collections.singletonList(new PagenateQuery.SortByField(23001, null));
		// Records 1, 3 and 4 have no field 23001 and keep their original order ahead of event 2.
		assertEquals(Arrays.asList(1L, 3L, 4L, 2L), ids(cache.getResults("sorted", byCpu, 0, 10).records));
	}

	@Test
	public void failedSpillKeepsResultsAndLostSpillIsNotServed() throws Exception {
		// A plain file as the spill location makes the spill fail, so removeFromMemory leaves the
		// records in memory.
		File notADir = tmp.newFile();
		TaskResults kept = new TaskResults("kept", notADir.getPath(), Collections.<QueryRecord>singletonList(event(1, t0)));
		kept.removeFromMemory();
		assertTrue(kept.isInMemory());
		assertEquals(Arrays.asList(1L), ids(kept.getResults(0, 10)));

		QueryCache cache = new QueryCache(store, 1, 10);
		cache.cacheResult("lost", Collections.<QueryRecord>singletonList(event(1, t0)));
		cache.cacheResult("other", Collections.<QueryRecord>singletonList(event(2, t0)));
		// The delete succeeds only if "lost" was written to its records file after "other" was
		// cached; once the file is gone, "lost" is not served.
		assertTrue(new File(store.getLocation() + "/querycache/lost/records").delete());
		assertNull(cache.getResults("lost", 0, 10));
	}

	@Test
	public void spilledResultReadsBack() throws Exception {
		QueryCache cache = new QueryCache(store, 2, 10);
		List<QueryRecord> first = new ArrayList<QueryRecord>(Arrays.asList((QueryRecord) event(1, t0), event(2, t0 + 1)));
		cache.cacheResult("first", first);
		// The pauses space the entries apart in time, so "first" is the oldest when "third"
		// arrives and is written to disk.
		Thread.sleep(5);
		cache.cacheResult("second", Collections.<QueryRecord>singletonList(event(3, t0)));
		Thread.sleep(5);
		cache.cacheResult("third", Collections.<QueryRecord>singletonList(event(4, t0)));

		assertTrue(new File(store.getLocation() + "/querycache/first/records").isFile());
		QueryCache.CachedRecords back = cache.getResults("first", 0, 10);
		assertEquals(2, back.total);
		assertEquals(Arrays.asList(1L, 2L), ids(back.records));
		// The record's timestamp, t0+1, survives the round trip through the records file.
		assertEquals(t0 + 1, back.records.get(1).getTimestamp());
	}
}
