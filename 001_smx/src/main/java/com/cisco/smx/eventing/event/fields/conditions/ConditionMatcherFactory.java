package com.cisco.smx.eventing.event.fields.conditions;

import com.cisco.smx.common.util.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes condition matchers from a simple name in this package (e.g. "MaliciousFlowCondition") or
 * a full class name, one instance per name.
 */
public class ConditionMatcherFactory {

	private static final ConditionMatcherFactory instance = new ConditionMatcherFactory();

	private final ConcurrentHashMap<String, ConditionMatcher> matchers = new ConcurrentHashMap<String, ConditionMatcher>();

	private ConditionMatcherFactory() {
	}

	public static ConditionMatcherFactory getInstance() {
		return instance;
	}

	/**
	 * Returns null, and logs, when no matcher class has that name.
	 */
	public ConditionMatcher getConditionMatcher(String name) {
		// name must not be null: ConcurrentHashMap rejects null keys.
		ConditionMatcher matcher = matchers.get(name);
		if (matcher == null) {
			// A name without a dot is taken as a class in this package.
			String className = name.indexOf('.') < 0 ? getClass().getPackage().getName() + "." + name : name;
			try {
				// Any failure, whether the class is missing, is of the wrong type or its
				// constructor throws, returns null and caches nothing, so a later call tries
				// again.
				matcher = (ConditionMatcher) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				LogUtil.error(getClass(), "No condition matcher " + name, e);
				return null;
			}
			// Concurrent first calls may each build an instance; the map keeps the first one put.
			matchers.putIfAbsent(name, matcher);
		}
		return matcher;
	}
}
