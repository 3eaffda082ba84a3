/*
 * Converts between numeric event type ids and event names in both directions. translate turns the
 * id held in source field 3 into a name by splitting it with EvTypeIdUtils and asking the catalog
 * that owns that event type. reverseTranslate, handled only for field id 10025, does the opposite
 * for a set of names. It tries the virtual field populator's catalog first, then a numeric parse
 * as an ASA_SYSLOG id, then the system event catalog. Results are AssignableValue objects one way
 * and a name-to-id map the other.
 */
package com.cisco.smx.eventing.event.fields.translators;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.event.EvType;
import com.cisco.smx.eventing.event.EvTypeIdUtils;
import com.cisco.smx.eventing.event.VirtualFieldPopulator;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.AssignableValue;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.TranslatableField;
import com.cisco.smx.eventing.event.fields.operators.ReverseFieldTranslator;
import com.cisco.smx.eventing.event.typecatalog.EventVirtualFieldType;
import com.cisco.smx.systemevent.SystemEventHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class EventCommonFieldsTranslator extends FieldTranslatorBase implements ReverseFieldTranslator {

    private static String name = "eventCommonFieldsTranslator";

    public EventCommonFieldsTranslator() {}

    @Override
    public AssignableValue translate(TranslatableField field, List<QueryField> args, List<String> values) {

        // A null field is an error here, not a null result.
        if (field == null)
            throw new TranslateException("Nothing to translate.");

        // Only source field 3 is translated; every other id returns null.
        int sourceFieldId = args.get(0).getId();
        switch (sourceFieldId) {
            case 3: {
                // The value is cast to a Long id, from which EvTypeIdUtils derives both the type
                // and the per-type id.
                Long id = (Long) field.getTranslatableValue();
                EvType type = EvTypeIdUtils.getType(id);
                switch (type) {
                    case FALCON_EVENT: {
                        VirtualFieldPopulator virtualFieldPopulator =
                            (VirtualFieldPopulator) EvEventSystem.getInstance().getComponent(
                                EvSystemComponent.VIRTUAL_FIELD_POPULATOR);
                        // This lookup and the SENSOR_EVENT one take the full combined id, while
                        // the SYSTEM branch passes only the extracted per-type id.
                        String eventName = virtualFieldPopulator.getCatalog().getFalconEventName(id);
                        AssignableValue value = new AssignableValue(eventName);
                        return value;
                    }

                    case ASA_SYSLOG: {
                        // The name is just the per-type number as text, the same form the reverse
                        // path parses back.
                        String eventName = String.valueOf(EvTypeIdUtils.getId(id.longValue()));
                        AssignableValue value = new AssignableValue(eventName);
                        return value;
                    }

                    case SYSTEM: {
                        int eventId = EvTypeIdUtils.getId(id);
                        SystemEventHandler systemEventHandler = SystemEventHandler.getInstance();
                        String eventName = systemEventHandler.getCatalog().getFalconEventName(eventId);
                        return new AssignableValue(eventName);
                    }

                    case SENSOR_EVENT: {
                        VirtualFieldPopulator virtualFieldPopulator =
                            (VirtualFieldPopulator) EvEventSystem.getInstance().getComponent(
                                EvSystemComponent.VIRTUAL_FIELD_POPULATOR);
                        String eventName = virtualFieldPopulator.getCatalog().getCatalogEventName(id);
                        AssignableValue value = new AssignableValue(eventName);
                        return value;
                    }

                    // Types without a branch translate to null.
                    default:
                        return null;
                }

            }
            default:
                break;
        }

        return null;
    }

    @Override
    public ReverseFieldTranslationResult reverseTranslate(EventVirtualFieldType virtualFieldType, Set<String> values) {

        // The virtual field is matched by its catalog id, looked up from its name; only id 10025
        // has a reverse mapping.
        EvFieldDef fieldDef = EvFieldCatalog.getEvFieldDefinitionByName(virtualFieldType.getName());
        switch (fieldDef.getId()) {
            case 10025:
                return translateEventTypeNameToEvenTypeId(virtualFieldType, values);

            default:
                break;
        }

        return null;

    }

    @Override
    public String getName() {
        return name;
    }

    private ReverseFieldTranslationResult translateEventTypeNameToEvenTypeId(EventVirtualFieldType virtualFieldType, Set<String> eventSetName) {
        List<String> fieldNameList = virtualFieldType.getArgumentFieldNames();
        // The translated values target the virtual field's first argument field.
        String translatedFieldName = fieldNameList.get(0);
        HashMap<String, String> originalValueToTranslatedValueMap = new HashMap<String, String>();
        VirtualFieldPopulator virtualFieldPopulator =
            (VirtualFieldPopulator) EvEventSystem.getInstance().getComponent(EvSystemComponent.VIRTUAL_FIELD_POPULATOR);

        // Names arrive as a set, so each one maps once; SENSOR_EVENT names are never looked up
        // here.
        for (String eventName : eventSetName) {
            long eventTypeId = virtualFieldPopulator.getCatalog().getFalconEventTypeId(eventName);
            if (eventTypeId == EvTypeIdUtils.INVALID_EVENT_ID) {
                // not a known event name, try it as a numeric ASA syslog id
                try {
                    // Example: the name "42" parses and is encoded as an ASA_SYSLOG id, so the
                    // system catalog is not consulted unless that encoding yields
                    // INVALID_EVENT_ID.
                    int syslogId = Integer.parseInt(eventName);
                    eventTypeId = EvTypeIdUtils.getEvTypeId(EvType.ASA_SYSLOG, syslogId);
                } catch (NumberFormatException e) {
                    LogUtil.getLogger().log(Level.WARNING, "Error mapping event name to event type id" + eventName);
                }
            }
            // still unresolved, look it up among the system events
            if (eventTypeId == EvTypeIdUtils.INVALID_EVENT_ID) {
                int sysEventId = (int)SystemEventHandler.getInstance().getCatalog().getFalconEventTypeId(eventName);
                if (sysEventId != EvTypeIdUtils.INVALID_EVENT_ID) {
                    eventTypeId = EvTypeIdUtils.getEvTypeId(EvType.SYSTEM, sysEventId);
                }
            }
            // A name that no lookup resolves is still mapped, to the INVALID_EVENT_ID value as
            // text.
            originalValueToTranslatedValueMap.put(eventName, String.valueOf(eventTypeId));
        }


        return new ReverseFieldTranslationResult(translatedFieldName, originalValueToTranslatedValueMap);
    }

}
