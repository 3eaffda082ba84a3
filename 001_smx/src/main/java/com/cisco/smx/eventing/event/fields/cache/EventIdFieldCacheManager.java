package com.cisco.smx.eventing.event.fields.cache;

/**
 * The cache manager the engine configuration registers as "fieldCacheManager". The shipped
 * configuration defines no field caches, so it holds none.
 */
public class EventIdFieldCacheManager extends EventIdFieldCacheManagerBase
{
}
