/*
 * One field definition of the field catalog, held in a mutable bean. Its type enum maps each field
 * type to the EvField class that carries its values. LONG and TIME share LongEvField, while
 * STRING, WILDCARD and IFC_WILDCARD all fall through to StringEvField. getInstance(Object) builds
 * a field with this definition's id and converts the raw value by the rules of
 * EvFieldType.getInstance. getIndexIdString gives the name the field has in the search index.
 */
package com.cisco.smx.eventing.event.catalog;

import com.cisco.smx.eventing.event.codec.EvFieldCodec;
import com.cisco.smx.eventing.event.fields.BooleanEvField;
import com.cisco.smx.eventing.event.fields.ByteEvField;
import com.cisco.smx.eventing.event.fields.CompoundEvField;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.EvFieldIndexer;
import com.cisco.smx.eventing.event.fields.FloatEvField;
import com.cisco.smx.eventing.event.fields.IntEvField;
import com.cisco.smx.eventing.event.fields.IpAddressEvField;
import com.cisco.smx.eventing.event.fields.LongEvField;
import com.cisco.smx.eventing.event.fields.StringEvField;
import com.cisco.smx.eventing.event.fields.UUIDEvField;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Definition of one field of the field catalog, built by EvFieldCatalog from the XML.
 */
public class EvFieldDef {

	public enum EvFieldType {
		BYTE, INT, LONG, TIME, STRING, WILDCARD, IFC_WILDCARD, IP_ADDRESS, COMPOUND, FLOAT, BOOLEAN, UUID;

		/**
		 * An empty field of this type, whose value is assigned later.
		 */
		public EvField getInstance(int id) {
			// Each type gets its zero value: 0, false, a UUID of two zero longs, an empty
			// sub-field list.
			switch (this) {
			case BYTE:
				return new ByteEvField(id, (byte) 0);
			case INT:
				return new IntEvField(id, 0);
			case LONG:
			case TIME:
				return new LongEvField(id, 0L);
			case FLOAT:
				return new FloatEvField(id, 0f);
			case BOOLEAN:
				return new BooleanEvField(id, false);
			case UUID:
				return new UUIDEvField(id, new java.util.UUID(0L, 0L));
			case IP_ADDRESS:
				// An IPv4-length array of zero bytes.
				return new IpAddressEvField(id, new byte[IpAddressEvField.IPV4_LENGTH]);
			case COMPOUND:
				return new CompoundEvField(id, new ArrayList<EvField>());
			default:
				// STRING, WILDCARD and IFC_WILDCARD all land here as an empty string.
				return new StringEvField(id, "");
			}
		}

		/**
		 * A field of this type holding v: a Number, a String (parsed), a Boolean, byte[] or
		 * InetAddress for addresses, a UUID, or the sub-field list of a compound field.
		 */
		@SuppressWarnings("unchecked")
		public EvField getInstance(int id, Object v) {
			switch (this) {
			case BYTE:
				// A Number is narrowed by Java's casting rules, so Integer 300 gives byte 44.
				// Anything else is trimmed and parsed: " 12 " gives 12, "abc" throws
				// NumberFormatException, and a null v throws NullPointerException.
				return new ByteEvField(id, v instanceof Number ? ((Number) v).byteValue() : Byte.parseByte(v.toString().trim()));
			case INT:
				return new IntEvField(id, v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim()));
			case LONG:
			case TIME:
				// TIME values are plain longs, converted the same way as LONG.
				return new LongEvField(id, v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim()));
			case FLOAT:
				return new FloatEvField(id, v instanceof Number ? ((Number) v).floatValue() : Float.parseFloat(v.toString().trim()));
			case BOOLEAN:
				// parseBoolean gives true only for "true" in any case; "yes" or "1" give false
				// rather than an error.
				return new BooleanEvField(id, v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString().trim()));
			case UUID:
				// A malformed UUID string makes UUID.fromString throw IllegalArgumentException.
				return new UUIDEvField(id, v instanceof java.util.UUID ? (java.util.UUID) v : java.util.UUID.fromString(v.toString().trim()));
			case IP_ADDRESS:
				if (v instanceof byte[]) {
					return new IpAddressEvField(id, (byte[]) v);
				} else if (v instanceof InetAddress) {
					return new IpAddressEvField(id, (InetAddress) v);
				}
				// Other values go to IpAddressEvField's String constructor after trimming.
				return new IpAddressEvField(id, v.toString().trim());
			case COMPOUND:
				// The cast is unchecked: a value that is not a List fails here, but its elements
				// are not checked.
				return new CompoundEvField(id, (List<EvField>) v);
			default:
				// Unlike the other types, string values are kept untrimmed.
				return new StringEvField(id, v.toString());
			}
		}
	}

	public enum UsedIn {
		EVENT, REPORT
	}

	private int id;
	private String name;
	private String description;
	private EvFieldType type;
	private Set<UsedIn> usedIn;
	private boolean extendedField;
	private EvFieldCodec codec;
	private EvFieldIndexer indexer;
	private boolean indexedField;
	private boolean excludeFromUi;
	private boolean includeInSyslog;
	private String label;
	private List<String> values;
	private String discardFilter;
	private boolean filterable;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public EvFieldType getType() {
		return type;
	}

	public void setType(EvFieldType type) {
		this.type = type;
	}

	public Set<UsedIn> getUsedIn() {
		return usedIn;
	}

	public void setUsedIn(Set<UsedIn> usedIn) {
		this.usedIn = usedIn;
	}

	public boolean isExtendedField() {
		return extendedField;
	}

	public void setExtendedField(boolean extendedField) {
		this.extendedField = extendedField;
	}

	public EvFieldCodec getCodec() {
		return codec;
	}

	public void setCodec(EvFieldCodec codec) {
		this.codec = codec;
	}

	public EvFieldIndexer getIndexer() {
		return indexer;
	}

	public void setIndexer(EvFieldIndexer indexer) {
		this.indexer = indexer;
	}

	public boolean isIndexedField() {
		return indexedField;
	}

	public void setIndexedField(boolean indexedField) {
		this.indexedField = indexedField;
	}

	public boolean isExcludeFromUi() {
		return excludeFromUi;
	}

	public void setExcludeFromUi(boolean excludeFromUi) {
		this.excludeFromUi = excludeFromUi;
	}

	public void setIncludeInSyslog(boolean includeInSyslog) {
		this.includeInSyslog = includeInSyslog;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	public void setDiscardFilter(String discardFilter) {
		this.discardFilter = discardFilter;
	}

	public boolean getFilterable() {
		return filterable;
	}

	public void setFilterable(boolean filterable) {
		this.filterable = filterable;
	}

	/**
	 * The Lucene field name of this field: the id in hex, e.g. 255 gives "ff".
	 */
	public String getIndexIdString() {
		return Integer.toHexString(id);
	}

	public EvField getInstance(Object v) {
		// Needs the type set first; the field gets this definition's id whatever value is passed.
		return getType().getInstance(id, v);
	}

	@Override
	public String toString() {
		return "EvFieldDef[id=" + id + ", name=" + name + ", type=" + type + "]";
	}
}
