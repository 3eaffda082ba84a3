/*
 * Parses a JSON condition of the form {op, items} into FieldConstraints. Each item becomes a
 * ConstraintDescriptor, which is reverse-translated repeatedly and then built. Items that build to
 * null are skipped. An op of "ALL" (any case) combines the constraints with AND. A null, empty or
 * item-less condition yields no constraints. Field names listed in the
 * NO_REVERSE_TRANSLATION_EVENT_FIELDS system property skip translation, except in report queries.
 */
package com.cisco.smx.eventing.event.fields.constraint;

import com.cisco.smx.common.util.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConstraintHelper  {
	 private static final String LGR = ConstraintHelper.class.getName();
	 /**
	  * Filled once, when the class loads, by the static block below.
	  */
	 private static Set<String> noReverseTranslationFields = null;

    public static class Condition {
    	public String op;
    	public List<Map<String, List<String>>> items;
    }

    public static FieldConstraints getFilter (String condition, boolean isReportQuery) {
        LogUtil.debug(LGR, "Processing query with condition ...\n"+ condition, null);

        ArrayList<FieldConstraint> ret = new ArrayList<FieldConstraint>();
        boolean isAnd = false;
        if (condition != null && condition.length() > 0) {
            Gson gson = new Gson();

            // Gson yields null for empty JSON, and "items" may be missing; both mean no constraints.
            Condition jsonObjs = gson.fromJson(condition, Condition.class);
            if (jsonObjs == null)
                jsonObjs = new Condition();
            if (jsonObjs.items == null)
                jsonObjs.items = new ArrayList<Map<String, List<String>>>();

            for (Map<String, List<String>> jsonObj : jsonObjs.items) {
                FieldConstraint fc = null;
                ConstraintDescriptor csDesc = new ConstraintDescriptor(jsonObj);
                LogUtil.debug(LGR, "Initial Constraint " + csDesc, null);

                // Report queries always translate. Other queries translate only when the item has
                // a name that is not in the excluded set.
                if (isReportQuery || (jsonObj.get("name").size() > 0 && !noReverseTranslationFields.contains(jsonObj.get("name").get(0)))) {
                    // Each true result means the descriptor moved to another field, so translation
                    // repeats until no further step applies.
                    while (csDesc.reverseTranslateCondition()) {
                        LogUtil.debug(LGR, "Translated Constraint " + csDesc, null);
                    }
                }
                fc = csDesc.buildConstraint(isReportQuery);
                if(fc != null){
                    ret.add(fc);
                }else{
                    LogUtil.getLogger().warning("Invalid field constraint, NOT INCLUDING IN QUERY " + jsonObjs);
                }
            }

            // A missing op or any value other than ALL leaves isAnd false.
            if (jsonObjs.op != null && jsonObjs.op.equalsIgnoreCase("ALL"))
                isAnd = true;
        }

        return new FieldConstraints(ret, isAnd);
    }
    static
    {
    	noReverseTranslationFields = new HashSet<String>();
    	// The property is read once and split on commas without trimming, so "a, b" stores " b"
    	// with a leading space, which will not match a field name.
    	if (System.getProperty("NO_REVERSE_TRANSLATION_EVENT_FIELDS") != null)
    	{
    		String fieldsProperty = System.getProperty("NO_REVERSE_TRANSLATION_EVENT_FIELDS");
    		String[] fields = fieldsProperty.split(",");
    		for(String f: fields)
    		{
    			noReverseTranslationFields.add(f);
    		}
    	}

    }
}
