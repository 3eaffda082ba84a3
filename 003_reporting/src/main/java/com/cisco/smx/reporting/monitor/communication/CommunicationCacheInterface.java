package com.cisco.smx.reporting.monitor.communication;

/**
 * This is an interface for setting and getting objects to a customizable cache.
 * Implement this class if you wish to use the communication engine's internal
 * caching functionality. This way you can control how the cache is looked up
 * and how cache fro that particular instance gets deleted. This interface is
 * used in conjunction with object of class CommandProcessorInterface.
 * 
 */
public interface CommunicationCacheInterface {
	/**
	 * This method stores the object in the cache
	 * 
	 * @param key
	 *            key to be used to retrieve the object from the cache
	 * @param obj
	 *            object to be cached
	 */
	public void store(String key, Object obj);

	/**
	 * This method retrieves the object from the cache
	 * 
	 * @param key
	 *            key to be used to retrieve the object from the cache
	 * 
	 * @return Object
	 */
	public Object retrieve(String key);

	/**
	 * This method removes the object with the specified key from the cache.
	 * 
	 * @param key
	 */
	public void remove(String key);

	/**
	 * This is used remove all the objects in the cache.
	 */
	public void removeAll();
}
