package com.cisco.smx.eventing.event.fields.conditions;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.filter.criteria.EventCriteria;
import com.cisco.smx.eventing.filter.criteria.NumericEventCriteria;

import java.util.List;
import java.util.logging.Level;

/**
 * Implements matches function for record conditions that determine whether
 * the record has a malicious reputation score.
 */
public class MaliciousFlowCondition implements ConditionMatcher {

    /** Field id for Reputation raw score field. */
    private static final int REPUTATION_RAW_SCORE_FIELD = 10030;
    /**
     * Returns true if the event's reputation raw score lies within the lower and
     * upper bound given in conditionFields (defaults to 0..40 when they are
     * missing or not numeric).
     */
    @Override
    public boolean matches(Event e, List<String> conditionFields) {
        // Defaults select raw scores 0 through 40 when no usable bounds are given, including a
        // null or wrong-sized conditionFields.
        long lowerBound = 0;
        long upperBound = 40;    // Hard-code to use a bad reputation.

        try
        {
            // add upper and lower bound
            if (conditionFields != null)
            {
                // Bounds are applied only when exactly two entries are present; any other count
                // keeps the defaults and is only logged.
                if (conditionFields.size() == 2) {
                    lowerBound = Long.parseLong(conditionFields.get(0));
                    upperBound = Long.parseLong(conditionFields.get(1));
                }
                else
                {
                    LogUtil.getLogger().log(Level.INFO,
                                            "MaliciousFlowCondition check does not have an upper and lower " +
                                            "bound specified. Current conditionFields: " + conditionFields);
                }
            }
        }
        catch (NumberFormatException nfe)
        {
            LogUtil.getLogger().log(Level.WARNING, "Using default bad reputation values instead of conditionFields: " +
                                    conditionFields + ": " + nfe);

            // Both bounds are reset because the lower bound may already have parsed before the
            // upper one failed, e.g. ["5","x"] would otherwise leave 5..40.
            lowerBound = 0;
            upperBound = 40; // Hard-code to a default bad reputation.
        }

        // The criteria compare field 10030 against the range, so an event without that field falls
        // to whatever NumericEventCriteria does on absence.
        EventCriteria ec = new NumericEventCriteria(REPUTATION_RAW_SCORE_FIELD, lowerBound, upperBound );
        return ec.matches(e);
    }
    @Override
    public String getName() {
        return "MaliciousFlowCondition";
    }
}
