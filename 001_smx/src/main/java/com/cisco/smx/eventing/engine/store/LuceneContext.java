package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;

import java.util.HashMap;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;

/**
 * One thread's reusable Lucene document and fields for converting records: one field per indexed
 * catalog field, keyed by field id, and the stored binary data field under Partition.DATA_FIELD_ID.
 */
public class LuceneContext {

	/**
	 * One document per thread. It and the fields are reused, so they must not be shared between
	 * threads.
	 */
	private final Document luceneDocument = new Document();

	private final HashMap<Integer, Field> luceneFields = new HashMap<Integer, Field>();

	public LuceneContext() {
		for (EvFieldDef def : EvFieldCatalog.getInstance().getAllIndexedFields()) {
			luceneFields.put(def.getId(), def.getIndexer().createField(def.getIndexIdString()));
		}
		// Put after the catalog fields in the same map, so DATA_FIELD_ID would replace a catalog
		// field with the same id.
		luceneFields.put(Partition.DATA_FIELD_ID, new StoredField(Partition.DATA_FIELD, new byte[0]));
	}

	public Document getLuceneDocument() {
		return luceneDocument;
	}

	public HashMap<Integer, Field> getLuceneFields() {
		return luceneFields;
	}
}
