/*
 * Holds field translators keyed by upper-cased name, so lookups ignore case. Translators come in
 * three ways: by reflection, one per class through a no-argument constructor and keyed by the
 * translator's own getName; several from one class through a single String constructor and keyed
 * by that string; or directly through addTranslator.
 */
package com.cisco.smx.eventing.event.fields.translators;

import com.cisco.smx.common.util.LogUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.logging.Level;

public class FieldTranslatorGenericFactory implements IFieldTranslatorFactory {
    private static final String clazz = FieldTranslatorGenericFactory.class.getName();

    /**
     * A later translator with the same upper-cased name replaces the earlier one.
     */
    protected HashMap<String, FieldTranslator> translatorMap = new HashMap<String, FieldTranslator>();

    public FieldTranslatorGenericFactory() {

    }

    public FieldTranslatorGenericFactory(String[] translatorClassNames) {
        addTranslatorsByClassNames(translatorClassNames);
    }

    protected void addTranslatorsByClassNames(String[] translatorClassNames) {
        for (String clsName : translatorClassNames) {

            // Each class is tried on its own, so one failure is logged and the rest still load.
            try {
                Class<?> c = Class.forName(clsName);
                FieldTranslator translator = (FieldTranslator) c.newInstance();
                translatorMap.put(translator.getName().toUpperCase(), translator);
            } catch (Exception e) {
                LogUtil.getLogger(clazz).log(Level.SEVERE,
                    "Unable to load translator " + clsName, e);
            }
        }
    }

    protected void addTranslatorsForClassName(String translatorClassName, String[] singleStringParameters) {

        // One try wraps the whole loop, so a failing parameter stops the ones after it.
        try {
            Class<?> c = Class.forName(translatorClassName);
            Constructor<?> ctor = c.getConstructor(new Class[] {String.class});

            for (String configTranslator : singleStringParameters) {
                FieldTranslator translator = (FieldTranslator)ctor.newInstance(new Object[]{configTranslator});
                translatorMap.put(configTranslator.toUpperCase(), translator);
            }
        } catch (Exception e) {
            LogUtil.getLogger(clazz).log(Level.SEVERE,
                "Unable to load translators " + translatorClassName, e);
        }
    }

    @Override
    public void addTranslator(FieldTranslator translator) {
        translatorMap.put(translator.getName().toUpperCase(), translator);
    }

    @Override
    public FieldTranslator getTranslator(String name) {
        // An unknown name yields null; a null name throws NullPointerException.
        return translatorMap.get(name.toUpperCase());
    }
}
