/*
 * Carries a partition's static meta-data as plain fields: the Lucene, application-plane and field
 * catalog versions, plus, for each indexed field, its id, constraint type, field type and optional
 * bit shift. Callers fill it through the setters, and only the catalog version and the field info
 * list can be read back.
 */
package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvFieldIndexer;

import java.util.List;

import org.apache.lucene.util.Version;

/**
 * The static meta-data a partition stores as JSON (property "partitionMetaData"): the versions it
 * was written with and how its indexed fields were indexed.
 */
public class PartitionStaticMetaData {

	/**
	 * How one indexed field was indexed.
	 */
	public static class PartitionFieldInfo {
		private int id;
		private EvFieldIndexer.ConstraintType constraintType;
		private EvFieldDef.EvFieldType type;
		/**
		 * Boxed, so it stays null until setBitShiftNumber runs, which tells a field with no shift
		 * apart from a field with a shift of 0.
		 */
		private Byte bitShiftNumber;

		public PartitionFieldInfo(int id, EvFieldIndexer.ConstraintType constraintType, EvFieldDef.EvFieldType type) {
			this.id = id;
			this.constraintType = constraintType;
			this.type = type;
		}

		public void setBitShiftNumber(byte bitShiftNumber) {
			this.bitShiftNumber = bitShiftNumber;
		}
	}

	private Version luceneVersion;
	private String applicationPlaneVersion;
	private String evFieldCatalogVersion;
	private List<PartitionFieldInfo> indexedFieldInfo;

	public PartitionStaticMetaData() {
	}

	public void setLuceneVersion(Version luceneVersion) {
		this.luceneVersion = luceneVersion;
	}

	public void setApplicationPlaneVersion(String applicationPlaneVersion) {
		this.applicationPlaneVersion = applicationPlaneVersion;
	}

	/**
	 * Writes evFieldCatalogVersion, the value getEvFieldCatalogVersion returns, even though this
	 * setter has a shorter name.
	 */
	public void setEvCatalogVersion(String evCatalogVersion) {
		this.evFieldCatalogVersion = evCatalogVersion;
	}

	public String getEvFieldCatalogVersion() {
		return evFieldCatalogVersion;
	}

	/**
	 * Keeps the list as passed, without copying it, so later changes made by the caller show up in
	 * the meta-data.
	 */
	public void setIndexedFieldInfo(List<PartitionFieldInfo> indexedFieldInfo) {
		this.indexedFieldInfo = indexedFieldInfo;
	}

	public List<PartitionFieldInfo> getIndexedFieldInfo() {
		return indexedFieldInfo;
	}
}
