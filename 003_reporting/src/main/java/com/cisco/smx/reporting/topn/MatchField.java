/*
 * Turns a configured match rule into a typed filter on records: the constructor resolves the
 * field's catalog definition, parses the operator name and converts the comma-separated value text
 * into a set of values of the field's type. isEventMatch applies a sequence of rules to one record
 * and requires all of them to pass, skipping rules whose field is absent or has a null value.
 * evaluate picks set membership, first-value equality or numeric ordering according to the
 * operator.
 */
package com.cisco.smx.reporting.topn;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.reporting.config.XmlMatchField;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MatchField {
    private static final String clazz = MatchField.class.getName();
    private String fieldName;
    private Set<Object> values;
    private Operator operator;
    private EvFieldDef evFieldDef;

    /**
     * Operator.valueOf throws IllegalArgumentException for a name not in Operator; a value that
     * does not parse as INT, LONG or FLOAT surfaces as ParseException, and a field type outside
     * the five handled ones as TypeNotSupportedException.
     */
    public MatchField(XmlMatchField xmlMatchField) throws TypeNotSupportedException, ParseException {
        this.fieldName = xmlMatchField.fieldName;
        EvFieldCatalog evFieldCatalog = EvFieldCatalog.getInstance();
        evFieldDef = evFieldCatalog.getEvFieldDefByName(fieldName);
        this.operator = Operator.valueOf(xmlMatchField.operator);
        // Values are split on commas without trimming, so "1, 2" fails for INT and LONG on the
        // leading space, while for STRING the space stays part of the value.
        String[] strValues = xmlMatchField.value.split(",");
        values = new HashSet<Object>(strValues.length);
        for (int i = 0; i < strValues.length; i++) {
            try {
                switch (evFieldDef.getType()) {
                    case BOOLEAN:
                        // Boolean.parseBoolean never throws: any text other than a
                        // case-insensitive true becomes false.
                        values.add( Boolean.parseBoolean(strValues[i]) );
                        break;
                    case FLOAT:
                        values.add( Float.parseFloat(strValues[i]) );
                        break;
                    case LONG:
                        values.add( Long.parseLong(strValues[i]) );
                        break;
                    case INT:
                        values.add( Integer.parseInt(strValues[i]) );
                        break;
                    case STRING:
                        values.add( strValues[i] );
                        break;
                    default:
                        throw new TypeNotSupportedException( String.format("EvFieldType %s type not supported in MatchField.", evFieldDef.getType().name()) );
                }
            } catch (NumberFormatException e) {
                LogUtil.error(clazz, e);
                // The message carries the zero-based position of the bad value in the list.
                throw new ParseException( String.format("Failed to parse %s (value number %d) to %s type.", strValues[i], i, evFieldDef.getType().name()), 0 );
            }
        }
    }

    /**
     * Rules are ANDed; the iterator is consumed, so each call needs a fresh one, and a null
     * iterator or a record lacking a rule's field passes.
     */
    public static boolean isEventMatch(Iterator<MatchField> matchFieldIterator, QueryRecord evObject) {
        if (matchFieldIterator == null) {
            return true;
        }
        while (matchFieldIterator.hasNext()) {
            MatchField matchField = matchFieldIterator.next();
            QueryField evField = evObject.getField( matchField.getEvFieldDef().getId() );
            if ( evField != null ) {
                Object value = evField.getValue();
                if ( value != null ) {
                    if ( ! matchField.evaluate( value ) ) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Called only from evaluate for LT, LE, GT and GE, with the record value as a and the
     * configured value as b; for example GT with a=7 and b=5 is true.
     */
    private boolean compareInts(int a, int b, Operator operator) {
        switch (operator) {
            case EQ:
                break;
            case GE:
                return a >= b;
            case GT:
                return a > b;
            case LE:
                return a <= b;
            case LT:
                return a < b;
            case NOT_EQ:
                break;
            default:
                return false;
        }
        return false;
    }

    private boolean compareLongs(long a, long b, Operator operator) {
        switch (operator) {
            case EQ:
                break;
            case GE:
                return a >= b;
            case GT:
                return a > b;
            case LE:
                return a <= b;
            case LT:
                return a < b;
            case NOT_EQ:
                break;
            default:
                return false;
        }
        return false;
    }

    private boolean compareFloats(float a, float b, Operator operator) {
        switch (operator) {
            case EQ:
                break;
            case GE:
                return a >= b;
            case GT:
                return a > b;
            case LE:
                return a <= b;
            case LT:
                return a < b;
            case NOT_EQ:
                break;
            default:
                return false;
        }
        return false;
    }

    public boolean evaluate(Object value){
        switch (operator) {
            case IN:
                // Membership uses the boxed type's equals, so a record value of Integer 5 does not
                // match a configured Long 5.
                return values.contains( value );
            case NOT_IN:
                return !values.contains( value );
            case EQ:
                // EQ and NOT_EQ compare against the first element the set iterator returns.
                return values.iterator().next().equals(value);
            case NOT_EQ:
                return !values.iterator().next().equals(value);
            case LT:
            case LE:
            case GE:
            case GT:
                // The casts need the record value to have the boxed type of the field definition;
                // BOOLEAN and STRING fall through to false.
                switch (evFieldDef.getType()) {
                    case BOOLEAN:
                        break;
                    case FLOAT:
                        return compareFloats( (Float)value, (Float)values.iterator().next(), operator );
                    case LONG:
                        return compareLongs( (Long)value, (Long)values.iterator().next(), operator );
                    case INT:
                        return compareInts( (Integer)value, (Integer)values.iterator().next(), operator );
                    case STRING:
                        break;
                }
                break;
        }
        return false;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Set<Object> getValues() {
        return values;
    }

    public void setValues(Set<Object> values) {
        this.values = values;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public EvFieldDef getEvFieldDef() {
        return evFieldDef;
    }

    public void setEvFieldDef(EvFieldDef evFieldDef) {
        this.evFieldDef = evFieldDef;
    }

    public static enum Operator {
        EQ, NOT_EQ,
        LT, LE, GT, GE,
        IN, NOT_IN;
    }
}
