/*
 * Each test builds a store rooted in a fresh temp folder, writes records or samples through it and
 * reads the result back through the store's own queries. The after hook shuts the store down.
 * Records rotate to a new partition by count or on demand, and closed partitions keep their id and
 * time ranges as properties. The day list spans a daylight-saving change, an unsupported catalog
 * version hides a partition, and EPS samples are averaged into buckets. Backlog archive file names
 * map to partition names.
 */
package com.cisco.smx.eventing.engine.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.common.util.SystemCommand;
import com.cisco.smx.common.util.Util;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The event store on a temp folder: partitions, their properties, EPS samples and archive names.
 */
public class StoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Store store;

	/**
	 * The store is kept in a field so the after hook can shut it down; the flag chooses the
	 * multi-thread writer that one test casts to.
	 */
	private Store newStore(boolean multiThreadIndexing) {
		store = new Store("eventStore", tmp.getRoot() + "/events", new SystemCommand(), false, QueryRecord.Type.EVENT,
				null, null, false, multiThreadIndexing, false);
		return store;
	}

	@After
	public void shutdown() {
		if (store != null) {
			store.shutdown();
		}
	}

	private static Event event(long id, long recvTime) {
		Event ev = new Event();
		ev.setId(id);
		ev.setRecvTime(recvTime);
		return ev;
	}

	/**
	 * Parses a date written with dashes in the time part, as every call below writes it.
	 */
	private static long time(String dateAndTime) throws Exception {
		return Util.getTimestampFromDate(dateAndTime);
	}

	/**
	 * A freshly created store already lists one partition here, which the metadata test relies on.
	 */
	private List<Partition> allPartitions() {
		List<Partition> ret = new ArrayList<Partition>();
		for (String day : store.getDates(false)) {
			ret.addAll(store.getPartitionInADay(day));
		}
		return ret;
	}

	@Test
	public void recordLimitRotatesPartitions() throws Exception {
		// With a limit of 2, records 1 and 2, 3 and 4, and 5 fall into three partitions; the added
		// minutes keep the receive times rising within one day.
		newStore(false).setPartitionRecLimit(2);
		for (int i = 1; i <= 5; i++) {
			store.processQueryRecord(event(i, time("2024-01-02 10-00-00") + i * 60000L));
		}
		assertEquals(3, allPartitions().size());
	}

	@Test(timeout = 10000)
	public void datesOfARangeStartingOnASpringForwardDay() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		// In this zone 2024-03-10 is a spring-forward day. Both ranges end at 00:30 on the 11th
		// and must include it, while the first range leaves out the 9th.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			newStore(false);
			for (String day : new String[] { "2024-03-09", "2024-03-10", "2024-03-11" }) {
				// The day directories are made by hand so the store has these three days to list.
				new File(store.getLocation(), day).mkdirs();
			}
			assertEquals(Arrays.asList("2024-03-10", "2024-03-11"),
					store.getDates(time("2024-03-10 12-00-00"), time("2024-03-11 00-30-00")));
			assertEquals(Arrays.asList("2024-03-09", "2024-03-10", "2024-03-11"),
					store.getDates(time("2024-03-09 12-00-00"), time("2024-03-11 00-30-00")));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void closedPartitionKeepsIdAndTimeRanges() throws Exception {
		newStore(false);
		// The current time puts the two records into the current partition, which the rotation at
		// t + 2000 closes.
		long t = System.currentTimeMillis();
		store.processQueryRecord(event(1, t - 2000));
		store.processQueryRecord(event(2, t - 1000));
		// This partition is taken before the rotation, which makes a new one current.
		Partition first = store.getCurrentPartitionWriter();
		store.rotatePartition(t + 2000);

		// The closed partition holds the count, first and last event ids, and earliest and latest
		// receive times of the two records.
		Properties props = first.getProperties();
		assertEquals("2", props.getProperty("recCount"));
		assertEquals("1", props.getProperty("startEventID"));
		assertEquals("2", props.getProperty("endEventID"));
		assertEquals(String.valueOf(t - 2000), props.getProperty("earliestReceivedTime"));
		assertEquals(String.valueOf(t - 1000), props.getProperty("latestReceivedTime"));
	}

	@Test
	public void partitionMetaDataAndUnsupportedCatalogVersion() {
		newStore(false);
		// The store's first partition carries the catalog version in use.
		Partition current = allPartitions().get(0);
		assertEquals(EvFieldCatalog.getInstance().getCatalogVersion(),
				current.getPartitionStaticMetaData().getEvFieldCatalogVersion());

		// Rewriting the stored version to 6 makes the partition drop out of the listing.
		current.setProperty("partitionMetaData", "{\"evFieldCatalogVersion\":\"6\"}");
		assertTrue(allPartitions().isEmpty());
	}

	@Test
	public void epsOverTwoDaysInBucketOrder() throws Exception {
		newStore(false);
		// The two rotations make one partition on each side of midnight, so the two-minute window
		// draws samples from two days.
		store.rotatePartition(time("2024-01-01 23-59-00"));
		store.writeEPS(time("2024-01-01 23-59-10"), 10, 1);
		store.writeEPS(time("2024-01-01 23-59-20"), 20, 3);
		store.rotatePartition(time("2024-01-02 00-00-00"));
		store.writeEPS(time("2024-01-02 00-00-10"), 30, 5);
		store.writeEPS(time("2024-01-02 00-00-20"), 50, 7);

		long start = time("2024-01-01 23-59-00");
		// A 120 s window from 23:59:00 with 60 s buckets gives rows of bucket end, mean of the
		// second argument and mean of the third. The first row is (10+20)/2 = 15 and (1+3)/2 = 2;
		// the second is (30+50)/2 = 40 and (5+7)/2 = 6.
		long[][] eps = store.getEPS(start, start + 120000, 60000, false);
		assertEquals(2, eps.length);
		assertEquals(start + 60000, eps[0][0]);
		assertEquals(15, eps[0][1]);
		assertEquals(2, eps[0][2]);
		assertEquals(start + 120000, eps[1][0]);
		assertEquals(40, eps[1][1]);
		assertEquals(6, eps[1][2]);

		// A 15 s bucket yields null instead of an array.
		assertNull(store.getEPS(start, start + 120000, 15000, false));
	}

	@Test
	public void multiThreadWriterKeepsRecCountAndEps() throws Exception {
		newStore(true);
		long t = System.currentTimeMillis();
		store.writeEPS(t, 1, 0);
		for (int i = 1; i <= 5; i++) {
			store.processQueryRecord(event(i, t + i));
		}
		store.writeEPS(t + 10000, 2, 0);
		// The writer is taken before shutdown, and shutdown runs here so the indexer threads can
		// be joined before the counts are read. The field is cleared so the after hook does not
		// shut down again.
		PartitionMultiThreadWriter writer = (PartitionMultiThreadWriter) store.getCurrentPartitionWriter();
		store.shutdown();
		store = null;
		for (IndexerThread indexer : writer._indexerThreads) {
			indexer.join(10000);
		}

		// All five records are counted and both EPS samples are kept, in the order written.
		assertEquals(5, writer.getRecCount());
		List<Partition.EPS> eps = writer.loadEPS();
		assertEquals(2, eps.size());
		assertEquals(t, eps.get(0)._timestamp);
		assertEquals(t + 10000, eps.get(1)._timestamp);
	}

	@Test
	public void archivePartitionNames() {
		// The name keeps the time part of the archive name, then its leading s or e, then dev and
		// the number; the date is left out.
		assertEquals("03-04-05-sdev42",
				Store.buildNameForArchivePartition(new BacklogArchiveFilenameTokenizer("s_42_2024-01-02_03-04-05.tar.gz")));
		assertEquals("03-04-05-edev42",
				Store.buildNameForArchivePartition(new BacklogArchiveFilenameTokenizer("e_42_2024-01-02_03-04-05.tar.gz")));
	}
}
