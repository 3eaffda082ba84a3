/*
 * Carries the outcome of a reverse translation: the field the values apply to and a map from each
 * original value to its translated value.
 */
package com.cisco.smx.eventing.event.fields.translators;

import java.util.Collection;
import java.util.Map;

public class ReverseFieldTranslationResult {
    String fieldName;
    /**
     * mapping from original value to translated value
     *
     */
    Map<String, String> originalValueToTranslatedValueMap;

    public ReverseFieldTranslationResult(String fieldName, Map<String, String> orgValueToTranslatedValueMap) {
        this.fieldName = fieldName;
        this.originalValueToTranslatedValueMap = orgValueToTranslatedValueMap;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Map<String, String> getOrginalValueToTranslatedValueMap() {
        return originalValueToTranslatedValueMap;
    }

    /**
     * Returns the map's values view, so it reflects later changes to the stored map.
     */
    public Collection<String> getReverseTranslatedValues() {
        return originalValueToTranslatedValueMap.values();
    }

}
