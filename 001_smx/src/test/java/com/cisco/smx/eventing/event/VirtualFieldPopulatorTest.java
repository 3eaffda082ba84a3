/*
 * Sets up the event system once per class, adding the virtual field populator and translator
 * factory only where they are missing. It then checks the common virtual field Event_Type_Name
 * both ways. A decoded generic event displays its type name and description. A filter on the type
 * name becomes a condition on field 3 that matches the event.
 */
package com.cisco.smx.eventing.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.event.fields.constraint.ConstraintHelper;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;
import com.cisco.smx.eventing.event.fields.operators.TranslateOperator;
import com.cisco.smx.eventing.event.fields.translators.EventCommonFieldsTranslator;
import com.cisco.smx.eventing.event.fields.translators.FieldTranslatorGenericFactory;
import com.cisco.smx.eventing.event.regenerate.EventTypeSpecificMethodManager;

import java.util.Collections;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The common virtual field Event_Type_Name, with the populator, the regenerate manager and the
 * translator factory set up as engine.xml sets them up.
 */
public class VirtualFieldPopulatorTest {

	@BeforeClass
	public static void setUpEventSystem() throws Exception {
		// Creating an event system here makes it the instance returned below; the null checks let
		// this class run after others that already set one up.
		if (EvEventSystem.getInstance() == null) {
			new EvEventSystem("eventSystem");
		}
		EvEventSystem system = EvEventSystem.getInstance();
		if (system.getComponent(EvSystemComponent.VIRTUAL_FIELD_POPULATOR) == null) {
			VirtualFieldPopulator populator = new VirtualFieldPopulator();
			// The populator reads its type names from this catalog file.
			populator.setCatalogFiles(Collections.singletonList("catalog/EventTypeCatalog.xml"));
			populator.initialize();
			system.addComponent(populator);
		}
		system.addComponent(new EventTypeSpecificMethodManager());
		if (system.getConfigObject(TranslateOperator.FIELD_TRANSLATOR_FACTORY) == null) {
			// The factory is given only the common-fields translator, by class name.
			system.putConfigObject(TranslateOperator.FIELD_TRANSLATOR_FACTORY,
					new FieldTranslatorGenericFactory(new String[] { EventCommonFieldsTranslator.class.getName() }));
		}
	}

	private static Event genericEvent() {
		Event ev = new Event();
		// A FALCON_EVENT type id with 1 as its second argument and source 42. These yield the name
		// 'Generic Event' and the description 'Generic event from 42' checked below.
		ev.setEventTypeId(EvTypeIdUtils.getEvTypeId(EvType.FALCON_EVENT, 1));
		ev.setEventSrcId(42);
		return ev;
	}

	@Test
	public void decodedEventShowsTypeName() throws Exception {
		byte[] data = genericEvent().toBytes();
		Event decoded = (Event) CodecManager.ObjectType.getObjectType(data[0]).getCodec().decode(data);

		// The event never has Event_Type_Name set; it appears only in the displayable record of
		// the decoded event.
		HashMap<String, String> rec = decoded.asDisplayableRec();
		assertEquals("Generic Event", rec.get("Event_Type_Name"));
		assertEquals("Generic event from 42", rec.get("Ev_Description"));
	}

	@Test
	public void typeNameConditionBecomesTypeId() {
		// An ALL filter with one item that includes events whose Event_Type_Name is 'generic
		// event', in lower case.
		FieldConstraints fc = ConstraintHelper.getFilter("{\"op\":\"ALL\",\"items\":[{\"name\":[\"Event_Type_Name\"],"
				+ "\"include\":[\"true\"],\"value\":[\"generic event\"]}]}", false);
		// The name condition comes out as an indexed condition on field 3 and matches the generic
		// event.
		assertEquals(3, fc.getAllIndexedConstraints().get(0).getFieldID());
		assertTrue(fc.match(genericEvent()));
	}
}
