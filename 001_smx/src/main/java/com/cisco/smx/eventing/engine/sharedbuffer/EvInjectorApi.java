/*
 * Declares how events enter the shared buffer: as a serialized list, or as one Event with a
 * boolean result.
 */
package com.cisco.smx.eventing.engine.sharedbuffer;

import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.utils.SerializedEvList;

/**
 * Injects events into the shared buffer.
 */
public interface EvInjectorApi {

	void injectEv(SerializedEvList evList) throws Exception;

	boolean injectEv(Event ev) throws Exception;
}
