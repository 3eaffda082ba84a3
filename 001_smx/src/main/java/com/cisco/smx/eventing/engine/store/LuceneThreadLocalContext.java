package com.cisco.smx.eventing.engine.store;

/**
 * Gives each thread its own LuceneContext.
 */
public class LuceneThreadLocalContext extends ThreadLocal<LuceneContext> {

	@Override
	protected LuceneContext initialValue() {
		// Built on a thread's first get(), reading the field catalog at that moment.
		return new LuceneContext();
	}
}
