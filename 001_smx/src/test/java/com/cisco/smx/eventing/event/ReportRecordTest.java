/*
 * Builds one report record with a key field, a report name and a sum. It checks that all three,
 * plus the partition timestamp, survive two paths. One path indexes the record in an in-memory
 * index and rebuilds it from the matching document. The other encodes it to bytes and decodes it
 * with the codec chosen by the first byte.
 */
package com.cisco.smx.eventing.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.ReportField;
import com.cisco.smx.eventing.event.fields.StringEvField;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraint;
import com.cisco.smx.eventing.event.fields.constraint.StringConstraint;

import java.util.Collections;
import java.util.HashSet;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Test;

/**
 * A report record as the report store writes it and the readers get it back.
 */
public class ReportRecordTest {

	/**
	 * Report fields are looked up under ids converted from their type and field id, not under
	 * 10028 and 23005 themselves.
	 */
	private static final long NAME_ID = QueryField.Type.REPORT_ID.convertIdToStoredId(10028);
	private static final long SUM_ID = QueryField.Type.SUM.convertIdToStoredId(23005);

	private static void assertRecord(QueryRecord rec) {
		// Field 20 is the key field, built with value 6 from its catalog definition.
		assertEquals(6, rec.getField(20).getValue());
		// The report name comes back as a string field.
		assertTrue(rec.getField(NAME_ID) instanceof StringEvField);
		assertEquals("Top Protocols", rec.getField(NAME_ID).getValue());
		assertEquals(7L, rec.getField(SUM_ID).getValue());
		assertEquals(1000L, rec.getPartitionTimestamp());
	}

	@Test
	public void keyNameAndSumSurviveDocumentAndBytes() throws Exception {
		ReportRecord rec = new ReportRecord(new HashSet<QueryField>(Collections.singleton(
				EvFieldCatalog.getInstance().getEvFieldDef(20).getInstance(6))));
		// The report type's name is what is read back under NAME_ID.
		rec.setReportRecordType(new ReportRecordType("Top Protocols", new HashSet<String>()));
		rec.addValueField(new ReportField(23005, QueryField.Type.SUM, 7L));
		rec.setPartitionTimestamp(1000L);

		RAMDirectory dir = new RAMDirectory();
		IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(new StandardAnalyzer()));
		writer.addDocument(rec.convertToDocument());
		writer.close();
		IndexSearcher searcher = new IndexSearcher(DirectoryReader.open(dir));
		// The search uses lower-case 'top protocols' against the stored 'Top Protocols', so the
		// single hit shows the name matches despite the case.
		TopDocs hits = searcher.search(
				new StringConstraint(NAME_ID, FieldConstraint.Inclusion.INCLUDE, "top protocols").toLuceneQuery(), 10);
		assertEquals(1, hits.totalHits);
		assertRecord(new ReportRecord(searcher.doc(hits.scoreDocs[0].doc)));

		byte[] data = rec.toBytes();
		// The first byte picks the object type, and its codec decodes the whole array.
		assertRecord(CodecManager.ObjectType.getObjectType(data[0]).getCodec().decode(data));
	}
}
