/*
 * Builds field conditions from JSON with ConstraintHelper.getFilter and checks them against events
 * in memory. After events are converted to Lucene documents, it also checks them as Lucene
 * queries. The event system and a virtual field populator are created once per class, and only if
 * absent, because other tests may already have made the shared event system. The helpers filter,
 * item and event build a single-item condition and a minimal event, so each test states only the
 * operator, field, include flag and value.
 */
package com.cisco.smx.eventing.event.fields.constraint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.VirtualFieldPopulator;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.fields.IntEvField;
import com.cisco.smx.eventing.event.fields.IpAddressEvField;
import com.cisco.smx.eventing.event.fields.StringEvField;

import java.util.Collections;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.BytesRef;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Conditions as the dispatchers get them: JSON through ConstraintHelper, matched in memory and
 * as Lucene queries on converted events.
 */
public class ConstraintHelperTest {

	private static final String IP_FIELD = "Src_Ip";

	@BeforeClass
	public static void setUpEventSystem() throws Exception {
		// getInstance returns null until an EvEventSystem is constructed. Constructing one is
		// enough to make it the instance used below, which is why the new object is not kept.
		if (EvEventSystem.getInstance() == null) {
			new EvEventSystem("eventSystem");
		}
		if (EvEventSystem.getInstance().getComponent(EvSystemComponent.VIRTUAL_FIELD_POPULATOR) == null) {
			VirtualFieldPopulator populator = new VirtualFieldPopulator();
			// The populator is given the event type catalog and initialized before being added, so
			// it is ready when conditions are built.
			populator.setCatalogFiles(Collections.singletonList("catalog/EventTypeCatalog.xml"));
			populator.initialize();
			EvEventSystem.getInstance().addComponent(populator);
		}
	}

	private static FieldConstraints filter(String op, String name, String include, String value) {
		// Wraps one item in an op/items object. For example,
		// filter("ALL","Ev_Severity","true","<=3") yields
		// {"op":"ALL","items":[{"name":["Ev_Severity"],"include":["true"],"value":["<=3"]}]}. The
		// second argument to getFilter is false in every test.
		return ConstraintHelper.getFilter("{\"op\":\"" + op + "\",\"items\":[" + item(name, include, value) + "]}", false);
	}

	private static String item(String name, String include, String value) {
		// Each of name, include and value is a one-element JSON array. The values are pasted in
		// unescaped, so they must not contain quotes.
		return "{\"name\":[\"" + name + "\"],\"include\":[\"" + include + "\"],\"value\":[\"" + value + "\"]}";
	}

	private static Event event(int severity, long recvTime) {
		Event ev = new Event();
		ev.setSeverity((byte) severity);
		ev.setRecvTime(recvTime);
		return ev;
	}

	@Test
	public void severityAtMostThree() {
		FieldConstraints fc = filter("ALL", "Ev_Severity", "true", "<=3");
		assertTrue(fc.match(event(2, 0)));
		assertFalse(fc.match(event(5, 0)));
	}

	@Test
	public void includeFalseInverts() {
		// Setting include to false turns the same <=3 condition around: severity 2 now fails and
		// severity 5 passes.
		FieldConstraints fc = filter("ALL", "Ev_Severity", "false", "<=3");
		assertFalse(fc.match(event(2, 0)));
		assertTrue(fc.match(event(5, 0)));
	}

	@Test
	public void addressRange() {
		Event ev = event(2, 0);
		ev.addField(new IpAddressEvField(EvFieldCatalog.getInstance().getEvFieldDefByName(IP_FIELD).getId(), "10.0.0.5"));
		assertTrue(filter("ALL", IP_FIELD, "true", "10.0.0.1-10.0.0.9").match(ev));
		assertFalse(filter("ALL", IP_FIELD, "true", "10.0.0.6-10.0.0.9").match(ev));
	}

	@Test
	public void protocolNameBecomesItsCode() {
		Event ev = event(2, 0);
		ev.addField(new IntEvField(20, 6));
		// The condition value tcp, given in lower case, is turned into its protocol code before
		// matching. The field value 6 therefore matches tcp and not udp.
		assertTrue(filter("ALL", "Protocol", "true", "tcp").match(ev));
		assertFalse(filter("ALL", "Protocol", "true", "udp").match(ev));
	}

	@Test
	public void anyWithNonIndexedItemIsMatchedInMemory() {
		String condition = "{\"op\":\"ANY\",\"items\":[" + item("Ev_Severity", "true", "<=3") + ","
				+ item("Reputation_Score", "true", "0-40") + "]}";
		FieldConstraints fc = ConstraintHelper.getFilter(condition, false);
		// With ANY and an item on Reputation_Score, the condition has no indexed part and is
		// matched only in memory. Severity 2 alone is enough to satisfy ANY.
		assertNull(fc.getIndexedConstraints());
		assertTrue(fc.getNonIndexedConstraints().match(event(2, 0)));
	}

	@Test
	public void emptyJsonConditionMatchesEverything() {
		// An empty JSON object and a blank string both yield a filter that matches the event.
		assertTrue(ConstraintHelper.getFilter("{}", false).match(event(2, 0)));
		assertTrue(ConstraintHelper.getFilter(" ", false).match(event(2, 0)));
	}

	@Test
	public void unknownFieldIsRejected() {
		try {
			filter("ALL", "No_Such_Field", "true", "1");
		} catch (InvalidConstraintException e) {
			// The exact message is checked. If no exception is thrown at all, the test fails
			// through the AssertionError below.
			assertEquals("No field No_Such_Field in catalog", e.getMessage());
			return;
		}
		throw new AssertionError("no InvalidConstraintException");
	}

	@Test
	public void luceneQueriesOnConvertedEvents() throws Exception {
		// Two events with receive times 1000 and 2000 are written to an in-memory index.
		// try-with-resources closes the writer before the reader opens, so both documents are
		// visible to the searcher.
		RAMDirectory dir = new RAMDirectory();
		try (IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(new StandardAnalyzer()))) {
			for (long t : new long[] {1000, 2000}) {
				Event ev = event(2, t);
				ev.addField(new StringEvField(10028, "Report " + t));
				writer.addDocument(ev.convertToDocument());
			}
		}
		IndexSearcher searcher = new IndexSearcher(DirectoryReader.open(dir));

		// Field 5 is the receive time. The range 1500 to 2500 holds only the event at 2000.
		Query range = new NumericConstraint(5, FieldConstraint.Inclusion.INCLUDE, 1500L, 2500L).toLuceneQuery();
		assertArrayEquals(new long[] {2000}, recvTimes(searcher, searcher.search(range, 10)));

		// The sort field name is the field id in hex, matching how documents are written; id 5
		// gives "5", and id 10028 would give "272c". Reverse true puts the newest event first.
		Sort newestFirst = new Sort(new SortField(Long.toHexString(5), SortField.Type.LONG, true));
		assertArrayEquals(new long[] {2000, 1000}, recvTimes(searcher, searcher.search(new MatchAllDocsQuery(), 10, newestFirst)));

		// Matching ignores case: rEPORT 1000 finds the event whose Report_Name is "Report 1000"
		// and not "Report 2000".
		Query name = new StringConstraint(10028, FieldConstraint.Inclusion.INCLUDE, "rEPORT 1000").toLuceneQuery();
		assertArrayEquals(new long[] {1000}, recvTimes(searcher, searcher.search(name, 10)));
	}

	private static long[] recvTimes(IndexSearcher searcher, TopDocs hits) throws Exception {
		long[] times = new long[hits.scoreDocs.length];
		for (int i = 0; i < times.length; i++) {
			ScoreDoc hit = hits.scoreDocs[i];
			// Each document keeps the whole encoded event in its binary field data. deepCopyOf
			// returns an array starting at offset 0, so data[0] is the type code.
			byte[] data = BytesRef.deepCopyOf(searcher.doc(hit.doc).getBinaryValue("data")).bytes;
			times[i] = ((Event) CodecManager.ObjectType.getObjectType(data[0]).getCodec().decode(data)).getRecvTime();
		}
		return times;
	}
}
