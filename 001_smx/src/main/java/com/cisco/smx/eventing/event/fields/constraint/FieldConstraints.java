package com.cisco.smx.eventing.event.fields.constraint;

import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of constraints joined by AND or OR. The indexed ones become a Lucene query, the others
 * are matched on the records the search returns.
 */
public class FieldConstraints {

	private final List<FieldConstraint> _constraints;
	private final boolean _isAnd;
	/** null when an OR set holds a non-indexed constraint: then everything is matched in memory. */
	private List<FieldConstraint> _indexed = new ArrayList<FieldConstraint>();
	private List<FieldConstraint> _nonIndexed = new ArrayList<FieldConstraint>();

	public FieldConstraints(List<FieldConstraint> constraints, boolean isAnd) {
		_constraints = constraints;
		_isAnd = isAnd;
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		for (FieldConstraint fc : constraints) {
			// The cast keeps the low word, the catalog id.
			if (catalog.getEvFieldDef((int) fc.getFieldID()).isIndexedField()) {
				_indexed.add(fc);
			} else {
				_nonIndexed.add(fc);
			}
		}
		// Under OR the search would return only records matching an indexed part, losing records
		// that only a non-indexed constraint matches, so all are matched in memory. Under AND the
		// indexed search narrows and the rest filter its hits.
		if (!isAnd && !_nonIndexed.isEmpty()) {
			_indexed = null;
			_nonIndexed = constraints;
		}
	}

	/**
	 * An empty set matches every record.
	 */
	public boolean match(QueryRecord record) {
		if (_constraints.isEmpty()) {
			return true;
		}
		// Stops at the first failing constraint for AND and the first matching one for OR.
		for (FieldConstraint fc : _constraints) {
			boolean matched = fc.match(record);
			if (_isAnd && !matched) {
				return false;
			}
			if (!_isAnd && matched) {
				return true;
			}
		}
		// Reached when no constraint decided: AND with all matched is true, OR with none matched
		// is false.
		return _isAnd;
	}

	public boolean isAnd() {
		return _isAnd;
	}

	public FieldConstraints getIndexedConstraints() {
		// null when everything is matched in memory.
		return _indexed == null ? null : new FieldConstraints(_indexed, _isAnd);
	}

	public List<FieldConstraint> getAllIndexedConstraints() {
		// May be null, as for getIndexedConstraints.
		return _indexed;
	}

	public FieldConstraints getNonIndexedConstraints() {
		// null when nothing is left to match in memory.
		return _nonIndexed.isEmpty() ? null : new FieldConstraints(_nonIndexed, _isAnd);
	}

	@Override
	public String toString() {
		return (_isAnd ? "ALL " : "ANY ") + _constraints;
	}
}
