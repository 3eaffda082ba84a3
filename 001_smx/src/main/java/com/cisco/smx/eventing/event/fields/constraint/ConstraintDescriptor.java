/*
 * Turns one parsed condition item into a FieldConstraint; the item is a map of string lists keyed
 * by include, name, value and field_type. The constructor resolves the field in the catalog and
 * packs the values into one comma-delimited string, _values, with commas inside values escaped as
 * %2C. That string is the state every later step reads. reverseTranslateCondition may then rewrite
 * _values and _fieldDef to point at another field. buildConstraint then picks a string, numeric or
 * IP builder from the constraint type, and that builder splits _values back into values or ranges,
 * so translation must run before building.
 */
package com.cisco.smx.eventing.event.fields.constraint;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.event.VirtualFieldPopulator;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.catalog.EvFieldsIntMapper;
import com.cisco.smx.eventing.event.fields.EvFieldIndexer;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.operators.FieldOperator;
import com.cisco.smx.eventing.event.fields.operators.FieldOperatorFactory;
import com.cisco.smx.eventing.event.fields.operators.ReverseFieldTranslator;
import com.cisco.smx.eventing.event.fields.translators.ReverseFieldTranslationResult;
import com.cisco.smx.eventing.event.fields.translators.ReverseTransalationNotSupportedException;
import com.cisco.smx.eventing.event.typecatalog.EventVirtualFieldType;
import com.cisco.smx.eventing.event.typecatalog.XMLEventTypeCatalog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import model.Model;

import org.apache.commons.lang.StringUtils;

public class ConstraintDescriptor
{
    /**
     * Comma-delimited condition values with no trailing comma. Commas inside a value are stored as
     * %2C. Mapped fields hold integer codes here instead of text.
     */
    public String _values;
    /**
     * Defaults to INCLUDE and stays so for any include value other than a case-insensitive
     * "false".
     */
    public FieldConstraint.Inclusion _included = FieldConstraint.Inclusion.INCLUDE;
    public EvFieldDef _fieldDef;
    /**
     * Null when the item has no field_type. In that case getConstraintType falls back to the
     * field's indexer, and getStoredId must not be asked for a report id.
     */
    public FieldOperator _operator;
    private static final String CONDITION_VALUE_DELIMITER = ",";
    private static final String DELIMITER_ESCAPE = "%2C";
    protected static final String CONDITION_FIELD_NAME_KEY = "name";
    protected static final String CONDITION_FIELD_VALUE_KEY = "value";

    /**
     * Only the first element of the include, name and field_type lists is read. All value entries
     * are used.
     */
    public ConstraintDescriptor(Map<String, List<String>> constraintMap){
        String include = constraintMap.get("include").get(0);
        if (include == null || include.trim().equals("") || include.trim().equalsIgnoreCase("true")) {
            _included = FieldConstraint.Inclusion.INCLUDE;
        } else if (include.trim().equalsIgnoreCase("false")) {
            _included = FieldConstraint.Inclusion.EXCLUDE;
        }
        String fieldName = constraintMap.get(CONDITION_FIELD_NAME_KEY).get(0);
        try {
            // Any failure in the catalog lookup surfaces as InvalidConstraintException naming the
            // field.
            _fieldDef = getFieldDef(fieldName);
        } catch(Exception ex) {
               throw new InvalidConstraintException("No field " + fieldName + " in catalog");
        }
        _values = "";
        List<String> valueList = constraintMap.get(CONDITION_FIELD_VALUE_KEY);
        // setValues appends each value followed by a comma. For example, a text field with values
        // "a,b" and "C" gives "a%2Cb,c,", which the substring step then trims to "a%2Cb,c". At
        // least one value is required: with an empty list _values stays empty, lastIndexOf returns
        // -1 and substring throws.
        setValues(valueList);
        /*
         * following code will strip out the last comma from the string
         */
        _values = _values.substring(0, _values.lastIndexOf(','));
        if (constraintMap.get("field_type") != null)
            _operator = FieldOperatorFactory.getOperator(constraintMap.get("field_type").get(0));
    }
    /**
     * For fields known to EvFieldsIntMapper, each value is replaced by its integer code. For all
     * other fields, values are lower-cased and their commas escaped so they survive the later
     * split on commas.
     */
    private void setValues(List<String> valueList){
        if (EvFieldsIntMapper.isMappedField(_fieldDef.getId())) {
            for (String value : valueList ) {
                Integer mappedInt = EvFieldsIntMapper.mapStringToInt(_fieldDef.getId(), value);
                // If the mapper has no code for a field other than 20, mappedInt stays null and
                // concatenation writes the text null into the list.
                if (mappedInt == null)
                {
                    // For the protocol field (id 20), an unmapped value is looked up by protocol name
                    if (_fieldDef.getId() == 20)
                    {
                        // The lookup uses the upper-cased value against the protocol enum's value
                        // names and takes that entry's number.
                        mappedInt = Model.Connection.Protocol.getDescriptor().findValueByName(value.toUpperCase()).getNumber();
                    }
                }
                _values += mappedInt + CONDITION_VALUE_DELIMITER;
            }
        }
        else {
            for (String value : valueList ) {
                String escValue = value.toLowerCase().replace(CONDITION_VALUE_DELIMITER, DELIMITER_ESCAPE);
                _values += escValue + CONDITION_VALUE_DELIMITER;
            }
        }
    }

    private EvFieldDef getFieldDef(String fieldName) throws Exception {
        EvFieldCatalog catalog = EvFieldCatalog.getInstance();
        return catalog.getEvFieldDefByName(fieldName);
    }

    /**
     * Aggregate results (SUM, MIN, MAX, AVG, REPORT_ID, COUNT) are always numeric, so they are
     * treated as LONG whatever the field's own type is. KEY and EVENT_CATALOG_FIELD results keep
     * the field's own constraint type.
     */
    public EvFieldIndexer.ConstraintType getConstraintType() {
        if (_operator == null) {
            return _fieldDef.getIndexer().getConstraintType();
        }
        switch (_operator.resultFieldType()) {
            case KEY:
            case EVENT_CATALOG_FIELD:
                return _fieldDef.getIndexer().getConstraintType();
            case SUM:
            case MIN:
            case MAX:
            case AVG:
            case REPORT_ID:
            case COUNT:
                return EvFieldIndexer.ConstraintType.LONG;
            default:
                throw new InvalidConstraintException("Invalid operator type " + _operator);
        }
    }

    /**
     * For report queries the operator's result type maps the catalog id to the id under which the
     * aggregated value is stored, so _operator must be set in that case. Otherwise the plain
     * catalog id is returned.
     */
    public long getStoredId(boolean isReportQuery) {

        int id = _fieldDef.getId();
        if (isReportQuery) {
            return _operator.resultFieldType().convertIdToStoredId(id);

        }
        return id;
    }

    /**
     * Returns null when the field is not virtual, which makes reverseTranslateCondition stop. It
     * throws if the event system has no virtual field populator component.
     */
    private EventVirtualFieldType getVirtualFieldType() {
        EvEventSystem eventSystem = EvEventSystem.getInstance();
        VirtualFieldPopulator virtualFldPopulator =  (VirtualFieldPopulator) eventSystem.getComponent(EvSystemComponent.VIRTUAL_FIELD_POPULATOR);
        if (virtualFldPopulator == null) {
            throw new InvalidConstraintException("No virtual field populator");
        }
        if (virtualFldPopulator.getCatalog().isVirtualField(_fieldDef.getName())) {
            XMLEventTypeCatalog typeCatalog = virtualFldPopulator.getCatalog();
            return typeCatalog.getVirtualFieldType(_fieldDef.getName());
        }
        return null;
    }

    /**
     * Reverses the packing in _values: it splits on commas, then turns %2C back into commas.
     * Collecting into a HashSet drops duplicates and loses the original order.
     */
    protected Set<String> splitConditionValues() {
        String valueArray[] = _values.split(CONDITION_VALUE_DELIMITER);
        for (int i = 0; i < valueArray.length; i++) {
            valueArray[i] = valueArray[i].replace(DELIMITER_ESCAPE, CONDITION_VALUE_DELIMITER);
        }
        return new HashSet<String > (Arrays.asList(valueArray));
    }

    /**
     * Re-escapes commas and joins with commas, with no trailing comma, so the result has the same
     * form as _values. While the accumulated string is still blank, the next value replaces it
     * instead of being appended, so blank leading entries are dropped.
     */
    protected String joinConditionValues(Collection<String> values) {
        String valueString = "";
        for (String value : values) {
            String escValue = value.replace(CONDITION_VALUE_DELIMITER, DELIMITER_ESCAPE);
            if (StringUtils.isBlank(valueString)) {
                valueString = escValue;
            }
            else {
                valueString += CONDITION_VALUE_DELIMITER + escValue;
            }
        }
        return valueString;
    }
    /**
     * Returns true only after it has rewritten _values and _fieldDef to the translated field. The
     * helper loops on this call, so chained virtual fields are translated step by step until one
     * returns false. Aggregate operators, non-virtual fields, a missing translator, null results
     * or any exception all return false and leave the descriptor as it was.
     */
    public boolean reverseTranslateCondition() {
        try {
            if ((_operator != null) && (_operator.resultFieldType() != QueryField.Type.KEY)) {
                return false;
            }
            EventVirtualFieldType vfType = getVirtualFieldType();
            if (vfType == null) {
                return false;
            }
            ReverseFieldTranslator reverseTrans = vfType.getReverseTranslator();

            if (reverseTrans == null) {
                return false;
            }
            ReverseFieldTranslationResult result =
                reverseTrans.reverseTranslate(vfType, splitConditionValues());
            if (result.getReverseTranslatedValues() == null) {
                return false;
            }
            // An empty translation is logged, but the descriptor is still switched to the new
            // field with no values.
            _values = joinConditionValues(result.getReverseTranslatedValues());
            if (StringUtils.isBlank(_values)) {
                LogUtil.warn(getClass().getName(),
                             String.format("Reverse translation is not found for field %s", result.getFieldName()));
            }
            // From here on the builders and getStoredId use the translated field's id and type.
            _fieldDef = getFieldDef(result.getFieldName());
            return true;
        } catch (ReverseTransalationNotSupportedException e) {
            LogUtil.info(getClass().getName(), "Reverse translation is not enabled for field: " + _fieldDef.getName());
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
        return false;
    }

    @Override
    public String toString(){
        String fieldName = _fieldDef == null ? "noField" : _fieldDef.getName();
        String opName = _operator == null ? "" : "|" + _operator.getName();
        return "Constraint Descriptor: [" + fieldName + opName + " included " + _included + "] : " + _values;
    }

    /**
     * Returns null for any constraint type not listed here. ConstraintHelper logs that case and
     * leaves the constraint out of the query.
     */
    public FieldConstraint buildConstraint(boolean isReportQuery) {
        long storedId = getStoredId(isReportQuery);
        FieldConstraint fc;
        switch (getConstraintType()) {

            case UUID:
            case STRING:
                fc = buildStringConstraint(storedId);
                break;
            case BYTE:
            case INT:
            case LONG:
            case FLOAT:
            case SHIFTABLE_LONG:
                fc = buildNumericConstraint(storedId);
                break;
            case IP_ADDRESS:
                fc = buildIpAddressConstraint(storedId);
                break;
            default:
                LogUtil.getLogger().log(Level.INFO, "wrong field type in condition " + getConstraintType());
                return null;
        }
        return fc;
    }
    /**
     * StringTokenizer skips empty tokens, so an empty _values yields a constraint with no values.
     * Each token is unescaped only after splitting, so commas inside a value stay in that value.
     */
    private FieldConstraint buildStringConstraint(long id){
        StringTokenizer st;
        if (_values == null) {
            throw new InvalidConstraintValueException(id, _values);
        }
        st = new StringTokenizer(_values, CONDITION_VALUE_DELIMITER);
        ArrayList<String> values = new ArrayList<String>();

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            values.add(token.replace(DELIMITER_ESCAPE, CONDITION_VALUE_DELIMITER));
        }

        String [] vArray = new String[values.size()];
        values.toArray(vArray);

        return new StringConstraint(id, _included, vArray);
    }

    private FieldConstraint buildIpAddressConstraint(long id){
        StringTokenizer st;
        /*
         * trim out the delimiter escapes before adding to the IP Address collection
         */
       String unescapedValues = _values.replace(DELIMITER_ESCAPE, CONDITION_VALUE_DELIMITER);
        st = new StringTokenizer(unescapedValues, CONDITION_VALUE_DELIMITER);
        ArrayList<IpRange> values = new ArrayList<IpRange>();
        try {
            while (st.hasMoreTokens()) {
                IpRange range;
                String token = st.nextToken().trim();
                // Prefix checks decide the range kind: less-than forms give an upper bound,
                // greater-than forms give a lower bound, and anything else is an address or a
                // lo-hi pair. The inclusive operator is tested first, so a token starting with
                // both prefixes counts as inclusive. replace strips every occurrence of the
                // operator text before the address is parsed.
                if (token.startsWith(FieldConstraint.Operator.LT.getOperator()) ||
                    token.startsWith(FieldConstraint.Operator.LTE.getOperator())) {
                    range = null;
                    /**
                     * LTE operator is handled here as well as LT
                     */
                    if(token.startsWith(FieldConstraint.Operator.LTE.getOperator())){
                         InetAddress high = InetAddress.getByName(token.replace(FieldConstraint.Operator.LTE.getOperator(), ""));
                         range = IpRange.allocateRange(high, FieldConstraint.Operator.LTE);
                    }
                    else {
                        InetAddress high = InetAddress.getByName(token.replace(FieldConstraint.Operator.LT.getOperator(), ""));
                        range = IpRange.allocateRange(high, FieldConstraint.Operator.LT);
                    }
                    values.add(range);
                } else
                if (token.startsWith(FieldConstraint.Operator.GT.getOperator())  ||
                    token.startsWith(FieldConstraint.Operator.GTE.getOperator())) {
                    range = null;
                    if(token.startsWith(FieldConstraint.Operator.GTE.getOperator())){
                         InetAddress low = InetAddress.getByName(token.replace(FieldConstraint.Operator.GTE.getOperator(), ""));
                         range = IpRange.allocateRange(low, FieldConstraint.Operator.GTE);
                    }
                    else {
                        InetAddress low = InetAddress.getByName(token.replace(FieldConstraint.Operator.GT.getOperator(), ""));
                        range = IpRange.allocateRange(low, FieldConstraint.Operator.GT);
                    }

                    values.add(range);
                } else {
                    StringTokenizer rangeToken = new StringTokenizer(token, "-");
                    String lVal = rangeToken.nextToken();
                    // InetAddress.getByName parses literal addresses and resolves host names. A
                    // name it cannot resolve throws UnknownHostException, which is reported below
                    // as an invalid constraint value.
                    InetAddress lValue = InetAddress.getByName(lVal);
                    InetAddress hValue = lValue;
                    if (rangeToken.hasMoreTokens()) {
                        String hVal = rangeToken.nextToken();
                        hValue = InetAddress.getByName(hVal);
                    }
                    values.add(IpRange.allocateRange(lValue, hValue));
                }
            }
        } catch (UnknownHostException e) {
                String hostMessage = "Invalid Host " + e.getMessage();
                throw new InvalidConstraintValueException(id, hostMessage);
        }

        IpRange [] vArray = new IpRange[values.size()];
        values.toArray(vArray);
        return new IpAddressConstraint(id, _included, vArray);
    }

    @SuppressWarnings("unchecked")
    private FieldConstraint buildNumericConstraint(long id){
        StringTokenizer st;
        ArrayList<NumericRange> numericValues = new ArrayList<NumericRange>();

        if (_values == null) {
            throw new InvalidConstraintValueException(id, _values);
        }
        String unescapedValues = _values.replace(DELIMITER_ESCAPE, CONDITION_VALUE_DELIMITER);
        st =    new StringTokenizer(unescapedValues, CONDITION_VALUE_DELIMITER);
        Number lowValue;
        Number hvalue;
        Number lValue;
        Number hValue;
        EvFieldDef.EvFieldType evType =_fieldDef.getType();
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();

            if (token.startsWith(FieldConstraint.Operator.LT.getOperator()) ||
                token.startsWith(FieldConstraint.Operator.LTE.getOperator())) {
                if(token.startsWith(FieldConstraint.Operator.LTE.getOperator())){
                    hvalue = (Number) evType.getInstance(_fieldDef.getId(), token.replace(FieldConstraint.Operator.LTE.getOperator(), "")).getValue();
                    numericValues.add(NumericRange.allocateRange(hvalue, FieldConstraint.Operator.LTE));
                }
                else {
                     hValue = (Number) evType.getInstance(_fieldDef.getId(), token.replace(FieldConstraint.Operator.LT.getOperator(), "")).getValue();
                   numericValues.add(NumericRange.allocateRange(hValue, FieldConstraint.Operator.LT));
                }
            } else if (token.startsWith(FieldConstraint.Operator.GT.getOperator()) ||
                       token.startsWith(FieldConstraint.Operator.GTE.getOperator())) {
                if(token.startsWith(FieldConstraint.Operator.GTE.getOperator())){
                lowValue =   (Number) evType.getInstance(_fieldDef.getId(), token.replace(FieldConstraint.Operator.GTE.getOperator(), "")).getValue();
                numericValues.add(NumericRange.allocateRange(lowValue, FieldConstraint.Operator.GTE));
                }
                else {
                    lowValue =   (Number) evType.getInstance(_fieldDef.getId(), token.replace(FieldConstraint.Operator.GT.getOperator(), "")).getValue();
                   numericValues.add(NumericRange.allocateRange(lowValue, FieldConstraint.Operator.GT));
                }
            } else {
                // The RNG operator text is used as the tokenizer's delimiter set, so each of its
                // characters splits the token. Only the first two pieces become the range bounds.
                StringTokenizer rangeToken = new StringTokenizer(token, FieldConstraint.Operator.RNG.getOperator());
                String lVal = rangeToken.nextToken();
                    if (rangeToken.hasMoreTokens()) {
                        String hVal = rangeToken.nextToken();
                        lValue =(Number) evType.getInstance(_fieldDef.getId(), lVal).getValue();
                        hValue =(Number) evType.getInstance(_fieldDef.getId(), hVal).getValue();
                        numericValues.add(NumericRange.allocateRange(lValue, hValue));
                    }
                    else {
                        lValue = (Number) evType.getInstance(_fieldDef.getId(), token).getValue();
                        // A single value becomes a one-value range.
                        numericValues.add(NumericRange.allocateRange(lValue));
                    }

                }
        }

        NumericRange [] vArray = new NumericRange[numericValues.size()];
        numericValues.toArray(vArray);
        return new NumericConstraint(id, _included, vArray);
    }
}
