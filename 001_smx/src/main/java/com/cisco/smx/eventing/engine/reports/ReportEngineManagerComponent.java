package com.cisco.smx.eventing.engine.reports;

/**
 * Marks the report engine manager component.
 */
public interface ReportEngineManagerComponent {
}
