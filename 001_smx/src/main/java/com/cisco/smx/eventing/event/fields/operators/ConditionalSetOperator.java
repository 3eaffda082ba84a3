/*
 * Assigns a result field the display string of the first non-null field from one of two groups,
 * with a boolean field choosing the group. Arguments are positional: index 0 holds the condition,
 * the next N entries form the true group and the rest form the false group, with N read from the
 * first string argument or defaulting to 1.
 */
package com.cisco.smx.eventing.event.fields.operators;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.fields.AssignableField;
import com.cisco.smx.eventing.event.fields.AssignableValue;
import com.cisco.smx.eventing.event.fields.BooleanEvField;
import com.cisco.smx.eventing.event.fields.QueryField;

import java.util.List;
import java.util.logging.Level;

public class ConditionalSetOperator extends FieldOperator {


    @Override
    public String getName() {
        return "conditionalSet";
    }


    @Override
    public void operate(QueryField result, List<QueryField> fieldArgs, List<String> args) {

        // At least a condition and one field per group are required; otherwise the operator
        // throws.
        if (fieldArgs.size() < 3 || fieldArgs.get(0) == null) {
            LogUtil.getLogger().log(Level.FINEST, "ConditionalSetOperator: Missing argument for field: " + result.toString());
            throw new ConditionalSetException();
        }

        int totalPossibleFields = 1;

        if (args != null) {
            totalPossibleFields = Integer.parseInt(args.get(0));
        }

        boolean condFieldValue = ((BooleanEvField) fieldArgs.get(0)).getBooleanValue();

        AssignableField resultField = (AssignableField) result;

        QueryField valueField = null;

        // Example: N is 2 and fieldArgs has five entries; true scans indexes 1 and 2, false scans
        // 3 and 4.
        if (condFieldValue) {
            for (int i = 1; i <= totalPossibleFields; i++) {
                valueField = fieldArgs.get(i);

                if (valueField != null) {
                    break;
                }
            }
        } else {
            for (int i = totalPossibleFields + 1; i < fieldArgs.size(); i++) {
                valueField = fieldArgs.get(i);

                if (valueField != null) {
                    break;
                }
            }
        }

        // If every candidate in the chosen group is null, the result field keeps whatever value it
        // had.
        if (valueField != null) {
            AssignableValue value = new AssignableValue(valueField.getDisplayString());
            resultField.assignValue(value);
        }
    }

    @Override
    public QueryField.Type resultFieldType() {
        return QueryField.Type.EVENT_CATALOG_FIELD;
    }

    @Override
    public boolean requireAllFields(List<String> values) {
        // Null fields are expected here, since each group is scanned for its first non-null entry.
        return false;
    }

    @Override
    public boolean requireArgOrdering() {
        return true;
    }


}
