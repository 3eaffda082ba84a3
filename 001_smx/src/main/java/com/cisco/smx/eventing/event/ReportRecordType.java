/*
 * Gives a report's records an event type whose virtual fields come from the named list rather than
 * from the catalog's own types. The first call to any virtual-field method builds a map from field
 * id to virtual field type. It asks the populator's catalog about each name and keys the result by
 * the global field catalog's id for that name. The map is then reused, so the populator's catalog
 * must be loaded before that first call, and later catalog changes are not seen. Without a
 * populator the map is empty: no field is virtual and population does nothing.
 */
package com.cisco.smx.eventing.event;

import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.typecatalog.EventFieldType;
import com.cisco.smx.eventing.event.typecatalog.EventType;
import com.cisco.smx.eventing.event.typecatalog.EventVirtualFieldType;
import com.cisco.smx.eventing.event.typecatalog.XMLEventTypeCatalog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * The type of the records of one report: its name and the virtual fields its records carry,
 * which are derived through the populator's catalog.
 */
public class ReportRecordType implements EventType {

	private final String name;

	private final Set<String> virtualFields;

	private final VirtualFieldPopulator populator;

	/**
	 * Field id to virtual field type; built on first use, when the populator's catalog is loaded.
	 */
	private Map<Integer, EventVirtualFieldType> virtualFieldTypes;

	public ReportRecordType(String name, Set<String> virtualFields, VirtualFieldPopulator populator) {
		this.name = name;
		this.virtualFields = virtualFields;
		this.populator = populator;
	}

	public ReportRecordType(String name, Set<String> virtualFields) {
		this(name, virtualFields, null);
	}

	/**
	 * Names the populator's catalog does not know as virtual fields are left out.
	 */
	private Map<Integer, EventVirtualFieldType> getVirtualFieldTypes() {
		if (virtualFieldTypes == null) {
			Map<Integer, EventVirtualFieldType> vfs = new HashMap<Integer, EventVirtualFieldType>();
			if (populator != null) {
				for (String vfName : virtualFields) {
					EventVirtualFieldType vf = populator.getCatalog().getVirtualFieldType(vfName);
					if (vf != null) {
						// The key comes from the global field catalog, so the int fieldId
						// arguments of the methods below are matched in that catalog's id space.
						vfs.put(EvFieldCatalog.getInstance().getEvFieldDefByName(vfName).getId(), vf);
					}
				}
			}
			// Assigned only once the map is complete, so an exception in the loop leaves the field
			// null and the next call tries again.
			virtualFieldTypes = vfs;
		}
		return virtualFieldTypes;
	}

	@Override
	public void populateVirtualFields(QueryRecord record) {
		Map<Integer, EventVirtualFieldType> vfs = getVirtualFieldTypes();
		for (EventVirtualFieldType vf : vfs.values()) {
			// The whole map goes along with each field, so XMLEventTypeCatalog sees all of this
			// type's virtual fields, not only the one being filled.
			XMLEventTypeCatalog.populateVirtualField(record, vf, vfs);
		}
	}

	@Override
	public EvField populateVirtualField(QueryRecord record, int fieldId) {
		Map<Integer, EventVirtualFieldType> vfs = getVirtualFieldTypes();
		if (!vfs.containsKey(fieldId)) {
			// Ids that are not virtual for this type get null, as does every id when there is no
			// populator.
			return null;
		}
		return XMLEventTypeCatalog.populateVirtualField(record, vfs.get(fieldId), vfs);
	}

	@Override
	public boolean isVirtualField(int fieldId) {
		return getVirtualFieldTypes().containsKey(fieldId);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public long getID() {
		// Report record types have no catalog id; all of them return 0.
		return 0;
	}

	@Override
	public Level getLevel() {
		return Level.INFO;
	}

	@Override
	public Iterable<? extends EventFieldType> getFieldTypes() {
		return Collections.emptyList();
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
