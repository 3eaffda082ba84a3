package com.cisco.smx.eventing.engine.store;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

import org.apache.lucene.util.Version;

/**
 * Lets Gson read a Lucene Version, which has no no-arg constructor: it starts from the current
 * version and Gson fills in the fields it wrote.
 */
public class VersionInstanceCreator implements InstanceCreator<Version> {

	@Override
	public Version createInstance(Type type) {
		// A field missing from the JSON keeps the current version's value.
		return PartitionFlatWriter.getLuceneVersion();
	}
}
