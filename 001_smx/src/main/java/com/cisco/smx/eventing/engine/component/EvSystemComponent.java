package com.cisco.smx.eventing.engine.component;

/**
 * The well-known components of the event system; toString() is the name each is registered
 * under.
 */
public enum EvSystemComponent {
	/**
	 * toString returns these strings, so editing one changes the name the matching component must
	 * be registered under.
	 */
	SHARED_BUFFER("DeviceEventSharedBuffer"),
	REAL_TIME_MANAGER("realTimeManager"),
	EVENT_QUERY_MANAGER("eventQueryManager"),
	REPORT_QUERY_MANAGER("reportQueryManager"),
	REPORT_ENGINE_MANAGER("reportEngineManager"),
	VIRTUAL_FIELD_POPULATOR("virtualFieldPopulator"),
	EVENT_REGENERATE_MANAGER("eventRegenerateManager");

	private final String componentName;

	EvSystemComponent(String componentName) {
		this.componentName = componentName;
	}

	@Override
	public String toString() {
		return componentName;
	}
}
