/*
 * Empty marker type, implemented by the collection and processing cache wrappers.
 */
package com.cisco.smx.reporting.monitor.server.common.cache;

public interface HPMDataCacheIf {
}
