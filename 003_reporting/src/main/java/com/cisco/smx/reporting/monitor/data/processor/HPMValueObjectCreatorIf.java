/*
 * Declares a factory that builds value objects for the given keys from one collection object.
 */
package com.cisco.smx.reporting.monitor.data.processor;

import com.cisco.smx.reporting.monitor.shared.data.HPMDataIf;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;

import java.util.Collection;

public interface HPMValueObjectCreatorIf {
    public  Collection <HPMDataIf> creteValueObjects(HPMDataCollectionObj collectionObj,  Collection <HPMValueObjectKeys> valueObjectKeys);
}
