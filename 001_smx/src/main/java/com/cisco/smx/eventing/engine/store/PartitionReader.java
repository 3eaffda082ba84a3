package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.ReportRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.NavigableSet;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.SimpleCollector;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.IOUtils;

/**
 * Reads an event from partitioned storage location.
 *
 */
public abstract class PartitionReader extends Partition {
	private QueryRecordBuilder mQueryRecordBuilder = null;
	private static String clazz = PartitionReader.class.getName();

	public PartitionReader(Store store, String date, String name) {
		this(store.getLocation(), store.getObjectType(), date, name);
	}

	public PartitionReader(String location, QueryRecord.Type objectType, String date, String name) {
		super(location, date, name);
		mQueryRecordBuilder = new QueryRecordBuilder(objectType);
	}

	public static PartitionReader getReader(Store store, String date, String name) {
		return getReader(store.getLocation(), store.getObjectType(), date, name);
	}

	/**
	 * Only the flat layout is ever returned, whatever the store's date or name.
	 */
	public static PartitionReader getReader(String location, QueryRecord.Type objType, String date, String name) {
		return new PartitionFlatReader(location, objType, date, name);
	}

	protected abstract byte[] getDataByteArray(Document luceneDoc);

	protected abstract void close() throws Exception;

	/**
	 * Figures out which QueryRecord object should be considered newer than the other.  First looks at the
	 * QueryRecord's received time, then looks at its id value, then finally falls back onto the default object ordering
	 * as defined by hashCode().  Note that -1 is considered to be "older", 1 is considered to be "newer".
	 *
	 * @param qr1
	 * @param qr2
	 * @return  0 if they are equal, unequal values otherwise.
	 */
	protected static int compareQueryRecords (QueryRecord qr1, QueryRecord qr2) {
		// Received time decides first, so records with equal timestamps fall through to the id and
		// then the identity hash, keeping distinct instances from comparing as 0 in a TreeSet.
		long t1 = qr1.getTimestamp();
		long t2 = qr2.getTimestamp();

		if (t1 != t2)
			return (t1 < t2) ? -1 : 1;
		else if(qr1 != qr2) {
			// If they have the same received time...
			// Compare the id (field 1) to its peer of the same received time
			int result = 0;

			// Field 1 is compared only when both records have it; if either lacks it, the result
			// stays 0 and the hash tie-break decides.
			if(qr1.hasField(EvFieldCatalog.EVID_FID) && qr2.hasField(EvFieldCatalog.EVID_FID)) {
				Long id1 = (Long)(qr1.getField(EvFieldCatalog.EVID_FID).getComparableValue());
				Long id2 = (Long)(qr2.getField(EvFieldCatalog.EVID_FID).getComparableValue());
				result = id1.compareTo(id2);
			}

			if(result == 0) {
				// If their ids are equal, and they are different from an object id-standpoint,
				// fall back to the standard JRE Object ordering (even though this may end up
				// being non-deterministic).

				int qr1Hash = qr1.hashCode();
				int qr2Hash = qr2.hashCode();

				// Integer.compareTo avoids the overflow that subtracting two hash codes could
				// cause, e.g. Integer.MIN_VALUE minus 1.
				result = Integer.valueOf(qr1Hash).compareTo(Integer.valueOf(qr2Hash));
			}

			// A 0 here means the TreeSet treats the second record as a duplicate and silently
			// drops it.
			if(result == 0) {
				LogUtil.error(clazz, "Two distinct QueryRecord instances are unexpectedly comparing as equal. " + qr1.toString() + " and " + qr2.toString());
			}

			return result;
		}
		else
			return 0;
	}

	/**
	 * Negates the shared ordering so the newest record sorts first; 0 stays 0, so equality is
	 * unchanged.
	 */
	public static class ReverseReceivedTimeQRComparator implements Comparator<QueryRecord>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(QueryRecord qr1, QueryRecord qr2) {
			return 0 - compareQueryRecords(qr1, qr2);
		}
	}

	public static class ReceivedTimeQRComparator implements Comparator<QueryRecord>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(QueryRecord qr1, QueryRecord qr2) {
			return compareQueryRecords(qr1, qr2);
		}
	}

	/**
	 * Keeps at most mMaximumResultCount records that pass the constraints, ordered so the ones to
	 * return come first; anything past the limit is dropped from the tail.
	 */
	class QueryResultsCollector extends SimpleCollector {
		final int mMaximumResultCount;
		IndexReader mIndexReader;
		LeafReaderContext mLeafReaderContext;
		final FieldConstraints mFieldConstraints;
		final boolean mOldestFirst;
		final Comparator<QueryRecord> mComparator;
		final NavigableSet<QueryRecord> mQueryResults;

		/**
		 * Builds a Collector object which is responsible for collecting results from the Lucene query.
		 *
		 * @param fieldConstraints Optionally {@code null}
		 * @param maximumResultCount
		 * @param oldestFirst Whether or not older items should be collected first.
		 */
		QueryResultsCollector(FieldConstraints fieldConstraints, int maximumResultCount, boolean oldestFirst) {
			this.mFieldConstraints = fieldConstraints;
			this.mMaximumResultCount = maximumResultCount;
			if (maximumResultCount <= 0)
				throw new IllegalArgumentException("maximumResultCount must be greater than 0");

			this.mOldestFirst = oldestFirst;
			// The comparator puts the records that should be returned first at the head, so last()
			// is always the first candidate for eviction.
			this.mComparator = this.mOldestFirst ? new ReceivedTimeQRComparator() : new ReverseReceivedTimeQRComparator();
			this.mQueryResults = new TreeSet<QueryRecord>(this.mComparator);
		}

		@Override
		public void collect(int doc) throws IOException {
			// The reader is taken from the leaf set by doSetNextReader, because doc ids are
			// relative to the current segment, not the whole index.
			this.mIndexReader = this.mLeafReaderContext.reader();
			Document document = this.mIndexReader.document(doc);
			QueryRecord queryRecord = mQueryRecordBuilder.convertToQueryRecord(document);

			if (queryRecord != null) {
				// Check whether this record would be included if the user asked for fewer records.  If not, skip to the next record.
				boolean considerThisItem = this.mQueryResults.size() < this.mMaximumResultCount;
				if (!considerThisItem)
					considerThisItem = this.mComparator.compare(queryRecord, this.mQueryResults.last()) < 0;

				// The constraint check runs after the cheaper ordering check, so records that
				// could not make the cut are never matched.
				if (considerThisItem && (this.mFieldConstraints == null || this.mFieldConstraints.match(queryRecord))) {
					this.mQueryResults.add(queryRecord);
					// After one add to a full set the size is limit + 1, so dropping one entry
					// restores the cap.
					if (this.mQueryResults.size() > this.mMaximumResultCount) {
						// Remove the field whose comparison result is 'greatest' according to the comparator (the record that would have been returned later down the line)
						this.mQueryResults.pollLast();
					}
				}
			}
		}

		@Override
		public void doSetNextReader(LeafReaderContext context) throws IOException {
			this.mLeafReaderContext = context;
		}

		@Override
		public void setScorer(Scorer scorer) {
		}

		/**
		 * Iterating the TreeSet walks records in comparator order, oldest or newest first
		 * according to mOldestFirst.
		 */
		public Iterable<QueryRecord> getQueryResults() {
			// An Iterable is returned here - if the caller should need to iterate
			// multiple times multiple Iterators can be obtained.
			return this.mQueryResults;
		}

		public int size() {
			return this.mQueryResults.size();
		}

		/**
		 * The collector orders by received time, not relevance, so Lucene can skip computing
		 * scores.
		 */
		@Override
		public boolean needsScores() {
			return false;
		}
	}

	/**
	 * Searches the index to return appropriate results.
	 *
	 * @param query
	 * @param filter If this is {@code null}, the filter will be ignored.
	 * @param handler The handler will be notified once for every item which matches, assuming that
	 *                the item is within the @{code maxNumberHits} limit. If the handler returns {@code false},
	 *                the search operation will be short-circuited.
	 * @param maxNumberHits A value of {@code 0} or less will be treated as being the maximum possible value
	 *                      (such that no real result set limit is enforced)
	 *                      
	 * @see RecordHandler#countHit()				  
	 */
	public boolean search(Query query, FieldConstraints filter, boolean oldestFirst, RecordHandler handler, int maxNumberHits)
	{
		// If there are no partition properties then we can't run the query on this partition
		String fullPath = getFullPath();
		boolean cont = true;
		Directory fd = null;
		IndexSearcher is = null;
		IndexReader indexReader = null;

		FSDirectory fsDir = null;

		try
		{
			Properties props = getProperties();

			if (props == null)
			{
				LogUtil.info(clazz, "No patition properties. Ignoring: " + fullPath);
				return cont;
			} // If props == null;

			// Now run the query on the partition index
			String indexDirsString = props.getProperty("indexDirs", "index");
			// The property holds a comma-separated list, for example "index8,index10", and
			// defaults to the single directory "index".
			String[] indexDirs = indexDirsString.split(",");
			
			// String.split never returns an empty array for a non-empty input, so this exits only
			// when every piece is empty, for example the value ",".
			if (indexDirs.length == 0) {
				LogUtil.info(clazz, "Invalid partition index. Ignoring: " + fullPath);
				return cont;
			}

			IndexReader[] indexReaders = new IndexReader[indexDirs.length];
			
			for (int i = 0; i < indexDirs.length; i++) {
				try {
					fsDir = FSDirectory.open(Paths.get(fullPath + File.separator + indexDirs[i]));
					indexReaders[i] = DirectoryReader.open(fsDir);
				} catch (IOException ioe) {
					IOUtils.closeWhileHandlingException(indexReaders);
					throw ioe;
				}
			}

			if (indexDirs.length > 1) {
				// A multiple index directories are found (e.g. index8, index10, ....), multiReader is used
				IndexReader arrayReader[] = indexReaders;
				// The MultiReader is created with closeSubReaders true, so closing it also closes
				// every per-directory reader.
				indexReader = new MultiReader(arrayReader, true);
				is = new IndexSearcher(indexReader);
				LogUtil.debug(clazz, "Multi-Reader Query string: ", query.toString(), null);
			} else {
				// Else: the default index directory (i.e. index) is found, singleReader is used
				indexReader = indexReaders[0];
				is = new IndexSearcher(indexReader);
				LogUtil.debug(clazz, "Single-Reader Query string: ", query.toString(), null);
			}

			// With no limit, numDocs() becomes the cap, so every live document can be returned. An
			// empty index gives 0, and the collector path then throws IllegalArgumentException.
			final int searchSizeLimit = maxNumberHits <= 0 ? indexReader.numDocs() : maxNumberHits;

			if (filter == null) {
				cont = doIndexSearch(is, query, oldestFirst, searchSizeLimit, handler);
			} else {
				cont = doIndexSearchWithFilter(is, query, filter, oldestFirst, searchSizeLimit, handler);
			}
		} catch (IndexNotFoundException ine)
		{
			LogUtil.warn(clazz, "Index not found in " + fullPath + ". " + ine.getMessage());
		} catch (Exception e)
		{
			LogUtil.error(clazz, e.getClass().getName() + " during Lucene query (" + query.toString() + ") : " + e.getMessage());
		} finally
		{
			if (is != null) {
				try {
					indexReader.close();
				} catch (IOException e) {
					LogUtil.error(clazz, e.getClass().getName() + " while closing index searcher: " + e.getMessage());
				}
			}

			if (indexReader != null) {
				try {
					indexReader.close();
				} catch (IOException e) {
					LogUtil.error(clazz, e.getClass().getName() + " while closing directory: " + e.getMessage());
				}
			}
 
			if (fd != null)
			{
				try
				{
					fd.close();
				} 
				catch (IOException e)
				{
					LogUtil.error(clazz, e.getClass().getName() + " while closing directory: " + e.getMessage());
				}
			}

			// fd is never assigned, so only the FSDirectory from the last loop pass is closed
			// here.
			if ((fsDir != null) && (fsDir != fd))
			{
				fsDir.close();
			} // If fsDir.
		} // finally.

		return cont;
	}

	/**
	 * @param searchSizeLimit - A value of 0 aborts the search operation immediately
	 */
	private boolean doIndexSearch(IndexSearcher is, Query query, boolean oldestFirst, final int searchSizeLimit, RecordHandler handler) throws IOException {
		LogUtil.debug(clazz, "No field constraints present - using index search without Collector");

		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		// Field 5 holds the received time
		EvFieldDef fieldDef = catalog.getEvFieldDef(EvFieldCatalog.RECV_TIME_FID);

		// Lucene requires the Sort object to use the string value, not the numeric index, here.
		Sort sort = new Sort(new SortField(fieldDef.getIndexIdString(), SortField.Type.LONG, !oldestFirst));
		TopDocs results = is.search(query, searchSizeLimit, sort);

		for (ScoreDoc hit : results.scoreDocs)
		{
			// The handler counts each hit first and decides whether it is processed; a hit it
			// rejects is skipped without decoding.
			if (handler.countHit()) {
				// Convert each ScoreDoc into a QueryRecord in turn - if the user-provided handler returns
				// false, stop processing and return 'false' to the caller.

				QueryRecord qr = mQueryRecordBuilder.convertToQueryRecord(is.doc(hit.doc));

				// If it is found to be a match, call the handler.
				if (!handler.processRecord(qr))
					return false;
			}
		}

		return true;
	}

	private boolean doIndexSearchWithFilter(IndexSearcher is, Query query, FieldConstraints filter, boolean oldestFirst, final int searchSizeLimit, RecordHandler handler) throws IOException {
		/**
		 * If we are dealing with field constraints, we can't easily cap the search result count or sort the results
		 * until the result set is complete (or close to complete), so we build a "sorted set" collector implementation
		 * and check for matches before adding them to that collection.  Whenever the collection would otherwise exceed
		 * the allowed item count, we drop the "oldest" item (having previously already added any older item that
		 * matches the provided filter set).
		 */

		LogUtil.debug(clazz, "Field constraints present - using index search with Collector");

		// Sorting and capping happen after filtering, so the limit counts only records that pass
		// the constraints.
		QueryResultsCollector collector = new QueryResultsCollector(filter, searchSizeLimit, oldestFirst);
		is.search(query, collector);

		for (QueryRecord qr : collector.getQueryResults()) {
			if (!handler.processRecord(qr))
				return false;
		}

		return true;
	}

	/**
	 * Helper class to help Build a QueryRecord from a Lucene Index. Only a limited set of objects can be returned as a
	 * QueryRecord.
	 *
	 *
	 */
	class QueryRecordBuilder {
		/**
		 * current search for one of the predefined objects that could be QueryRecords?
		 */
		QueryRecord.Type _storedObjectType = null;

		QueryRecordBuilder(QueryRecord.Type storedObjectType) {
			_storedObjectType = storedObjectType;
		}

		/**
		 * Given a Lucene Document, attempt to create a QueryRecord based on the store's configuration.
		 *
		 * @param luceneDoc
		 * @return
		 */
		QueryRecord convertToQueryRecord(Document luceneDoc) {
			QueryRecord queryRecord = null;

			switch (_storedObjectType) {
				case EVENT:
					// The first byte of the stored data selects the codec used to decode the rest.
					byte[] data = getDataByteArray(luceneDoc);
					if (data == null)
						break;
					CodecManager.ObjectType ot = CodecManager.ObjectType.getObjectType(data[0]);

					try {
						// On a decode failure the error is logged and null is returned; the
						// collector ignores null, but the unfiltered path passes it on to the
						// handler.
						queryRecord = (Event) ot.getCodec().decode(data);
					} catch (IOException ioe) {
						LogUtil.error(clazz, ioe.getClass().getName() + " while decoding stored event: " + ioe.getMessage());
					}
					break;
				// Stored types other than EVENT and TOPN also give null.
				case TOPN:
					queryRecord = new ReportRecord(luceneDoc);
					break;
			}
			return queryRecord;
		}
	}
}
