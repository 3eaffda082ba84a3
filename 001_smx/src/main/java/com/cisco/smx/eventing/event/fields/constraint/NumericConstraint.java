/*
 * Filters records on a numeric field against one or more ranges, either in memory through match or
 * as a Lucene query through toLuceneQuery. Both paths walk the same ranges array filled by the
 * constructors: match stops at the first range holding the value and passes that outcome to the
 * inherited shouldMatch, while the query path builds one query per range and hands them all to the
 * inherited combiner.
 */
package com.cisco.smx.eventing.event.fields.constraint;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.NumericField;

import org.apache.lucene.search.Query;

/**
 * Represents the numeric equality and ranges filters
 *
 */
public class NumericConstraint extends FieldConstraint {
    /**
     * Any single range containing the value counts as a hit.
     */
    private NumericRange[] ranges;

    /**
     * Set only by the equality constructor; the other two constructors leave it null.
     */
    EvFieldDef.EvFieldType _type;

    /**
     * Constructor for equality
     *
     * @param fieldID unique field (sourceID)
     * @param included should include or exclude numbers
     * @param value value to match
     * @param dataType type of the field
     */
    public NumericConstraint(long fieldID, FieldConstraint.Inclusion included, Number value, EvFieldDef.EvFieldType dataType) {
        super(fieldID, included);
        ranges = new NumericRange[1];
        ranges[0] = NumericRange.allocateRange(value);
        _type = dataType;
    }

    public NumericConstraint(long fieldID, FieldConstraint.Inclusion included, Number lowValue, Number highValue) {
        super(fieldID, included);
        ranges = new NumericRange[1];
        ranges[0] = NumericRange.allocateRange(lowValue, highValue);
    }

    public NumericConstraint(long fieldID, FieldConstraint.Inclusion included, NumericRange... values) {
        super(fieldID, included);
        // The caller's array is kept as is, not copied.
        this.ranges = values;
    }

    @Override
    public String toString() {
        // With two ranges this yields the prefix, then each range followed by a comma, then a
        // closing brace.
        String ret = "NUMERIC_CONSTRAINT (" + super.toString() + ")";
        for (NumericRange range : ranges) {
            ret += range.toString() + ",";
        }
        ret += "}";
        return ret;
    }

    @Override
    public boolean match(QueryRecord record) {
        // A null record fails outright without consulting the inclusion mode.
        if (record == null) {
            return false;
        }

        NumericField nf = null;
        // A field of another type is logged and fails the match.
        try {
            nf = (NumericField) record.getField(this.getFieldID());
        } catch (ClassCastException e) {
            LogUtil.getLogger().severe(
                    "non numeric field, in match function " + this.getFieldID());
            return false;
        }

        boolean found = false;

        // A missing field leaves found false, so the result then depends only on shouldMatch.
        if (nf != null) {
            long val = nf.getLongValue();

            for (NumericRange r : ranges) {
                if (r.contains(val)) {
                    found = true;
                    break;
                }
            }
        }

        return shouldMatch(found);
    }

    @Override
    public Query toLuceneQuery() {
        EvFieldCatalog catalog = EvFieldCatalog.getInstance();

        EvFieldDef fieldDef = catalog.getEvFieldDef((int) getFieldID());

        Query[] qs = new Query[ranges.length];

        // The indexer gets the field id as lowercase hex, so id 255 is queried as "ff".
        for (int i = 0; i < ranges.length; i++) {
            NumericRange r = ranges[i];
            //we have one query for each range, combined afterwards
            qs[i] = fieldDef.getIndexer().constructRangeQuery(Long.toHexString(getFieldID()), fieldDef.getType(), r.getLow(), r.getHigh(), r.includeLow(), r.includeHigh());
        }


        return makeFinalLuceneQueryObject(qs);
    }

}
