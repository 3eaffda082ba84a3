/*
 * Query task that buffers matched records up to its buffer size and returns them once the query
 * stops running, optionally cut to a requested count. When idle, the buffered list can be demoted
 * to a soft reference, letting the garbage collector reclaim it under memory pressure. A later
 * read restores the list, or marks the task DEFUNCT if it was reclaimed. GetParameters and
 * SortByField carry request options; only the size field is read here.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;
import com.cisco.smx.eventing.event.fields.operators.FieldOperator;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.Query;

public class PagenateQuery extends QueryTask {
    /**
     * Null while softened; softenResourceReference and getRecords guard it and _softReference with
     * _resultLock.
     */
    protected ArrayList<QueryRecord> records = new ArrayList<QueryRecord>();
    private SoftReference<ArrayList<QueryRecord>> _softReference = null;
    private Object _resultLock = new Object();

    public static class GetParameters {
        public List<SortByField> sortByFields = null;
        /**
         * A size of zero or below returns the whole buffer.
         */
        public int size = -1;
        public boolean sizeFixed = false;
        public boolean includeTotals = false;
        public boolean excludeRecWithoutSortField = false;
    }

    public static class SortByField {
        private static final EvFieldCatalog catalog = EvFieldCatalog.getInstance();

        public boolean ascending = true;
        public String name = null;
        public long id;
        public FieldOperator operator = null;

        public SortByField(long id, FieldOperator operator) {
            this.id = id;
            // The name is looked up from the field catalog once, at construction, with the id
            // narrowed to int.
            this.name = catalog.getEvFieldDef((int) id).getName();
            this.operator = operator;
        }

        @Override
        public boolean equals(Object obj) {
            boolean ret = false;
            if (obj != null && obj instanceof SortByField) {
                SortByField sortField = (SortByField) obj;
                // Compares the field id and the operator's name, so two operator objects with the
                // same name count as equal; operator must be non-null.
                ret = sortField.id == this.id
                        && sortField.operator.getName().equals(
                                this.operator.getName());
            }

            return ret;
        }

        @Override
        public int hashCode() {
            return (int) this.id + this.operator.hashCode();
        }

        @Override
        public String toString() {
            return ("SortByField(" + this.id + ")") + this.name + ":"
                    + this.operator + " " + this.ascending;
        }
    }

    public PagenateQuery(long startTime, long endTime,
            FieldConstraints condition, int bufferSize) {
        super(startTime, endTime, condition, bufferSize);
    }

    public PagenateQuery(long startTime, long endTime,
            FieldConstraints condition, int bufferSize,
            boolean oldestFirstSearch) {
        super(startTime, endTime, condition, bufferSize, oldestFirstSearch);
    }

    @Override
    public Query getQuery() {
        Query q = super.getQuery();
        return q;
    }

    public boolean countHit() {
        return true;
    }

    public boolean processRecord(QueryRecord record) {
        // Later records are refused once the buffer is full; with a buffer size of 300, the 301st
        // call returns false.
        if (records.size() < getBufferSize()) {
            records.add(record);
            return true;
        }
        return false;
    }

    public List<QueryRecord> getResult() {
        GetParameters params = new GetParameters();
        params.size = -1;
        return getResult(params);
    }

    public List<QueryRecord> getResult(GetParameters params) {
        // Returns null while the query runs, so callers cannot read a partly filled buffer through
        // this path.
        if (this.isRunning()) {
            return null;
        }
        return getRecords(params.size);
    }

    @Override
    public void close() {

    }

    @Override
    public void softenResourceReference() {
        synchronized (_resultLock) {
            // Only the first softening wraps the list; dropping the strong field is what lets the
            // collector reclaim it.
            if ((_softReference == null) && (records != null)) {
                _softReference = new SoftReference<ArrayList<QueryRecord>>(
                        records);
                records = null;
            }
        }
    }

    private List<QueryRecord> getRecords(int size) {
        synchronized (_resultLock) {
            if (records == null && _softReference != null) {
                // Restores a strong reference if the collector has not yet cleared the list.
                records = _softReference.get();
                if (records == null) {
                    // A cleared list cannot be rebuilt, so the task is marked DEFUNCT and null is
                    // returned.
                    status.state = QueryTask.Status.State.DEFUNCT;
                    return null;
                }
            }

            // Example: with 120 buffered records, size 50 gives the first 50, size 200 is cut to
            // 120, and size -1 returns the full list.
            int retSize = size > records.size() ? records.size() : size;

            if (retSize <= 0) {
                return records;
            }

            // subList is a view backed by records, not a copy.
            return records.subList(0, retSize);
        }
    }

    @Override
    public String toString() {
        return "Task ID:"
        + this.getID() 
        + " Luence Query: "
        + this.getQuery() + " Filter: " + this.getFilter();
    }

}
