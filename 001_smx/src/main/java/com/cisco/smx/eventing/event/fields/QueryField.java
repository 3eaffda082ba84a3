package com.cisco.smx.eventing.event.fields;

/**
 * A field of a query record: an event field or a report record field.
 */
public interface QueryField {

	/**
	 * Kind of a report record field. The stored id of a field is its catalog id with the kind's
	 * code in the high word; KEY and EVENT_CATALOG_FIELD have code 0, so their stored id is the
	 * catalog id itself.
	 */
	enum Type {
		KEY(0), EVENT_CATALOG_FIELD(0), SUM(1), MIN(2), MAX(3), AVG(4), COUNT(5), REPORT_ID(6);

		private final int code;

		Type(int code) {
			this.code = code;
		}

		public long convertIdToStoredId(int id) {
			// The mask keeps a negative id from filling the high word; SUM (code 1) with id 7
			// gives 0x100000007.
			return ((long) code << 32) | (id & 0xFFFFFFFFL);
		}

		/**
		 * The kind of a stored id; code 0 gives KEY.
		 */
		public static Type getType(long storedId) {
			// The unsigned shift takes the high word as it stands.
			int code = (int) (storedId >>> 32);
			// KEY comes before EVENT_CATALOG_FIELD, so a stored id never decodes to the latter; an
			// unknown code returns null.
			for (Type t : values()) {
				if (t.code == code) {
					return t;
				}
			}
			return null;
		}
	}

	int getId();

	long getStoredId();

	Object getValue();

	Object getComparableValue();

	String getFieldName();

	boolean isIndexed();

	String getIndexIdString();

	String getDisplayString();

	int getValueHashCode();
}
