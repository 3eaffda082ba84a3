/*
 * Runs a named field translator on the operator's field arguments and assigns the translated value
 * to the result field. The first string argument names the translator. getTranslator resolves it
 * through a factory that is fetched once from the event system's configuration and then kept in a
 * static field shared by all instances. operate, getReverseFieldTranslator and requireAllFields
 * each resolve the translator again on every call.
 */
package com.cisco.smx.eventing.event.fields.operators;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.event.fields.AssignableField;
import com.cisco.smx.eventing.event.fields.AssignableValue;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.TranslatableField;
import com.cisco.smx.eventing.event.fields.translators.FieldTranslator;
import com.cisco.smx.eventing.event.fields.translators.IFieldTranslatorFactory;
import com.cisco.smx.eventing.event.fields.translators.TranslateException;

import java.util.List;

public class TranslateOperator extends FieldOperator {

    private static IFieldTranslatorFactory fieldTranslatorFactory = null;
    private static final String _clazz = TranslateOperator.class.getName();


    @Override
    public String getName() {
        return "translate";
    }


    /**
     * Position in the string arguments where the translator name is read.
     */
    private static int TRANSLATOR_NAME_INDEX = 0;
    public static String FIELD_TRANSLATOR_FACTORY = "fieldTranslatorFactory";



    private FieldTranslator getTranslator(List<String> values) {

        if (values == null || values.isEmpty())
            throw new TranslateException("Empty values.");

        String transName = values.get(TRANSLATOR_NAME_INDEX);

        if (fieldTranslatorFactory == null) {
            fieldTranslatorFactory = (IFieldTranslatorFactory) EvEventSystem.getInstance().getConfigObject(
            FIELD_TRANSLATOR_FACTORY);
        }

        FieldTranslator translator = fieldTranslatorFactory.getTranslator(transName);



        // An unknown name throws rather than returning null, so callers never get a null
        // translator.
        if (translator == null) {
            LogUtil.warn(_clazz, "Error loading translator: " + transName);
            throw new TranslateException("TranslateOperator: Error loading translator: " + transName);
        }
        return translator;

    }

    @Override
    public void operate(QueryField result, List<QueryField> fieldArgs, List<String> values) {

        // The translator is resolved before the field arguments are checked, so a bad name fails
        // first even when there are no fields.
        FieldTranslator translator = getTranslator(values);

        if (fieldArgs == null || fieldArgs.size() == 0) {
            throw new TranslateException("TranslateOperator: Missing argument for field: " + result.toString());

        }

        TranslatableField tf = null;

        // A first argument that is not translatable is passed on as null;
        // EventCommonFieldsTranslator, for one, then throws.
        if (!(fieldArgs.get(0) instanceof TranslatableField)) {
            LogUtil.trace(_clazz, "TranslateOperator: Not a translatable type: " + fieldArgs.get(0).getClass());
        } else {
            tf = (TranslatableField) fieldArgs.get(0);
        }

        AssignableValue ret = translator.translate(tf, fieldArgs, values);
        AssignableField aField = (AssignableField) result;

        // A null translation leaves the result field unassigned.
        if (ret != null) {
            aField.assignValue(ret);
        }

    }

    @Override
    public ReverseFieldTranslator getReverseFieldTranslator(List<String> values) {
        FieldTranslator translator = getTranslator(values);
        // Only translators that also implement ReverseFieldTranslator, such as
        // EventCommonFieldsTranslator, support mapping values back; others yield null.
        if (translator instanceof ReverseFieldTranslator) {
            return (ReverseFieldTranslator) translator;
        }
        return null;
    }

    @Override
    public QueryField.Type resultFieldType() {
        return QueryField.Type.EVENT_CATALOG_FIELD;
    }

    @Override
    public boolean requireAllFields(List<String> values) {
        FieldTranslator translator = getTranslator(values);
        return translator.requireAllFields();
    }

}
