package com.cisco.smx.eventing.event.fields;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;

/**
 * This class will be instantiated for getting datatype and value for all event
 * fields.
 * 
 */
public abstract class EvField implements QueryField {
	private int _id;
	private boolean _isVirtual = false;

	static final EvFieldCatalog _catalog = EvFieldCatalog.getInstance();

	public EvField(int id) {
		_id = id;
	}

	protected EvField() {
	}

	/**
	 * Returns the id of the field.
	 */
	@Override
	public int getId() {
		return _id;
	}
	
	@Override
	public long getStoredId() {
		return _id;
	}

	/**
	 * Set the id of the field.
	 * 
	 * @param id
	 *            the field id
	 */
	public void setId(short id) {
		_id = id;

	}

	/**
	 * Returns the comparable value of event field.
	 */
	@Override
	public Object getComparableValue() {
		return getValue();
	}

	/**
	 * Returns the String representation of Event Field.
	 */
	@Override
	public String toString() {
		return (getFieldName() + "(" + _id + ")=" + getDisplayString());
	}

	/**
	 * Algorithm always should be:
	 * 
	 * Value of the event /id should match.
	 * 
	 */
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;

		if (obj != null) {
			if (obj instanceof EvField) {
				EvField e = (EvField) obj;
				if (e._id == this._id) {
					// Throws NullPointerException when the other field's value is null; ids that
					// differ never compare values.
					ret = e.getValue().equals(getValue());
				}
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		return _id + getValue().hashCode();
	}

	/**
	 * Returns the name of the event field, probably should be moved out of this
	 * class
	 */
	@Override
	public String getFieldName() {
		String ret = "Unkown";
		// Any lookup failure, including an id absent from the catalog, is logged and yields
		// "Unkown" so toString never fails.
		try {
			ret = _catalog.getEvFieldDef(_id).getName();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return ret;
	}

	/**
	 * Unlike getFieldName, this does not catch lookup failures, so an unknown id propagates an
	 * exception.
	 */
	@Override
	public boolean isIndexed() {
		return _catalog.getEvFieldDef(getId()).isIndexedField();
	}

	@Override
	public String getIndexIdString() {
		// Hex of the id, e.g. id 255 gives "ff".
		return Long.toHexString(getId());
	}

	public EvFieldDef.EvFieldType getFieldType() {
		return (_catalog.getEvFieldDef(getId())).getType();
	}

	public long defaultLongRepresentation() {
		return 1;
	}

	/**
	 * @return the isVirtual
	 */
	public boolean isVirtual() {
		return _isVirtual;
	}

	/**
	 * @param isVirtual
	 *            the isVirtual to set
	 */
	public void setVirtual(boolean isVirtual) {
		this._isVirtual = isVirtual;
	}

	/**
	 * @return the isDiscarded
	 */
	public boolean isDiscarded() {
		return false;
	}

	@Override
	public abstract String getDisplayString();

	public abstract String getDisplayString(Long eventTypeCatalogVersion);
	
	@Override
	public int getValueHashCode() {
		return getValue().hashCode();
	}
}
