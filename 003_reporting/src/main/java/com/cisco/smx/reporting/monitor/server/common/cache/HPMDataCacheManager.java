/*
 * Builds and owns one Ehcache CacheManager and the three cache wrappers that sit on top of it.
 * createDataCaches has to run first. It points the disk store at a folder, empties or creates that
 * folder, and loads the manager from an XML resource. It then fetches or creates each named cache,
 * hands it to its wrapper, and overrides the size and persistence settings from server config
 * properties. The wrappers live in static fields, so every caller of the singleton sees the ones
 * last stored by createDataCaches or a setter. shutDownCache drops all caches and stops the
 * manager.
 */
package com.cisco.smx.reporting.monitor.server.common.cache;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.server.common.HPMServerConfigProperties;
import com.cisco.smx.reporting.monitor.shared.data.HPMData;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.config.CacheConfiguration;

public class HPMDataCacheManager {

	private static final String serverCacheLocation = "/var/tmp/hpm/temp";
	private static final String serverCacheXML = "hpm-ehcache.xml";
	
	/**
	 * Created eagerly when the class loads, so getInstance needs no lazy check; the manager inside
	 * stays null until createDataCaches runs.
	 */
	private static HPMDataCacheManager hpmCacheMgr = new HPMDataCacheManager();	
	
	private static HPMDataCollectionCache dataCollectionCache;
	private static HPMDataProcessingCache dataProcssingCache;
	private static HPMGuiValueObjectCache guiValueObjectCache;
	
	CacheManager cacheMgr = null;
	
	static final String clazz = HPMDataCacheManager.class.getName();
	
	// Private constructor to prevent instantiation from outside the class
		private HPMDataCacheManager()
		{
		}
		
		public static synchronized HPMDataCacheManager getInstance() {
			return hpmCacheMgr;
		}	
		
		private Cache getCache(String cacheName)
		{
			// Returns the cache the XML defined under this name; otherwise builds a default one,
			// removes any same-named entry and registers the new cache before returning it.
			Ehcache cache = cacheMgr.getEhcache(cacheName);
			
			//Make sure there wont be cache duplication issue due to concurrency
			if (cache == null) {
				cache = createEhcache(cacheName);
				cacheMgr.removeCache(cacheName);
				cacheMgr.addCache(cache);
			}
			
			return (Cache)cache;
		}
		
		
		private Cache createEhcache(String cacheName) {
			//1000 elements in memory, 60 s timeToLiveSeconds, 30 s timeToIdleSeconds
			return new Cache(cacheName, 1000, true, false, 60, 30);
		}


		public void createDataCaches(String configXML, String serverCacheLocation) {
				
			//Set the disk location for the cache persistence
			System.setProperty("ehcache.disk.store.dir", serverCacheLocation);  

			InputStream stream = null;
			
			String testXML = System.getProperty("TEST_EHCACHE");
			// A TEST_EHCACHE system property replaces the configured resource name, as main does
			// for local runs.
			if(testXML != null)configXML = testXML;
			
			// Runs before the manager starts, so files left in the folder by an earlier run are
			// removed first.
			createOrCleanCacheFolder(new File(serverCacheLocation));
			
			try {
				stream = this.getClass().getClassLoader().getResourceAsStream(configXML);
				cacheMgr = new CacheManager(stream);
			} catch (Exception e) {
				LogUtil.error(clazz, "Failed to initialyze EH cache", e);
			}
			
			dataCollectionCache = new HPMDataCollectionCache();
			dataCollectionCache.setCache(getCache("dataCollectionCache"));
			
			
			dataProcssingCache = new HPMDataProcessingCache();
			dataProcssingCache.setCache(getCache("dataProcessingCache"));			
			
			guiValueObjectCache = new HPMGuiValueObjectCache();
			guiValueObjectCache.setCache(getCache("guiValueObjectCache"));
			
			// One try covers all three overrides. A missing or non-numeric property, such as null
			// reaching Integer.parseInt, throws and skips that cache's overrides and every later
			// one, which then keep their XML or default values.
			try{
			setCacheConfiguration(dataCollectionCache.getCache().getCacheConfiguration(),
					HPMServerConfigProperties.getConfigProperty("hpm.dataCollectionCache.maxElementsInMemory"), 
					HPMServerConfigProperties.getConfigProperty("hpm.dataCollectionCache.maxElementsOnDisk"), 
					HPMServerConfigProperties.getConfigProperty("hpm.dataCollectionCache.eternal"), 
					HPMServerConfigProperties.getConfigProperty("hpm.dataCollectionCache.overflowToDisk"), 
					HPMServerConfigProperties.getConfigProperty("hpm.dataCollectionCache.diskPersistent")); 
			
			
			setCacheConfiguration(dataProcssingCache.getCache().getCacheConfiguration(),
					HPMServerConfigProperties.getConfigProperty("hpm.dataProcessingCache.maxElementsInMemory"), 
					HPMServerConfigProperties.getConfigProperty("hpm.dataProcessingCache.maxElementsOnDisk"), 
					HPMServerConfigProperties.getConfigProperty("hpm.dataProcessingCache.eternal"), 
					HPMServerConfigProperties.getConfigProperty("hpm.dataProcessingCache.overflowToDisk"), 
					HPMServerConfigProperties.getConfigProperty("hpm.dataProcessingCache.diskPersistent")); 
			
			
			
			setCacheConfiguration(guiValueObjectCache.getCache().getCacheConfiguration(),
					HPMServerConfigProperties.getConfigProperty("hpm.guiValueObjectCache.maxElementsInMemory"), 
					HPMServerConfigProperties.getConfigProperty("hpm.guiValueObjectCache.maxElementsOnDisk"), 
					HPMServerConfigProperties.getConfigProperty("hpm.guiValueObjectCache.eternal"), 
					HPMServerConfigProperties.getConfigProperty("hpm.guiValueObjectCache.overflowToDisk"), 
					HPMServerConfigProperties.getConfigProperty("hpm.guiValueObjectCache.diskPersistent")); 
			}catch (Exception e) {
				LogUtil.error(clazz, "Error while setting cahe properties. Properties from hpm-ehcache.xml will be used", e);
			}
			finally{
				if(stream!=null)
					try {
						stream.close();
					} catch (IOException e) {
						LogUtil.error(clazz, "Error closing the stream", e);	
					}
			}
			
			LogUtil.debug(clazz, "Created caches", Arrays.toString(cacheMgr.getCacheNames()), null);
		}
		
		/**
		 * Numbers are parsed before booleans. A bad maxEleInMemory such as "abc" throws before any
		 * setting changes, while a bad maxEleInDisk leaves only the memory limit applied.
		 * Boolean.parseBoolean turns anything other than a case-insensitive "true", including
		 * null, into false.
		 */
		private void setCacheConfiguration(CacheConfiguration cacheConfiguration, String  maxEleInMemory, 
				String maxEleInDisk, String eternal, String overFlowToDisk, String diskPersistent) {
			
			cacheConfiguration.setMaxElementsInMemory(Integer.parseInt(maxEleInMemory));
			cacheConfiguration.setMaxElementsOnDisk(Integer.parseInt(maxEleInDisk));
			cacheConfiguration.setEternal(Boolean.parseBoolean(eternal));
			cacheConfiguration.setOverflowToDisk(Boolean.parseBoolean(overFlowToDisk));
			cacheConfiguration.setDiskPersistent(Boolean.parseBoolean(diskPersistent));
		}
		
		/**
		 * Uses the default XML resource name with the given disk folder.
		 */
		public void createDataCaches(String serverCacheLocation) {
			createDataCaches(serverCacheXML, serverCacheLocation);
		}
		
		/**
		 * Uses both the default XML resource name and the default disk folder.
		 */
		public void createDataCaches() {
			createDataCaches(serverCacheXML, serverCacheLocation);
		}
		
		/**
		 * In an existing folder each direct entry is deleted, and delete fails without notice on a
		 * non-empty subfolder. A missing folder is created with its parents, and the mkdirs result
		 * is only logged.
		 */
		private void createOrCleanCacheFolder(File dir) {
			if (dir.isDirectory()) {
				LogUtil.debug(clazz, serverCacheLocation + " , Directory exists");
				File[] elements = dir.listFiles();
	            for (File file : elements) {
				  file.delete();
	            }
	        } else {
	        	LogUtil.debug(clazz, serverCacheLocation + " , Directory does not exist, creating now");
				boolean created = dir.mkdirs();
				LogUtil.debug(clazz, "Directory creation: " + created);
			}
		}
		
				
		/**
		 * Manual exercise of the caches: the writes go under keys such as ABC_1, and the second
		 * write to ABC_2 replaces Tes2t with Test2.
		 */
		public static void main(String[] args) {				
			System.setProperty("TEST_EHCACHE", "./src/main/MDC/hpm/config/hpm-ehcache.xml");
			HPMDataCacheManager mgr = HPMDataCacheManager.getInstance();
			
			mgr.createDataCaches("C:\\temp");
			mgr.getDataCollectionCache().writeCommandReponse("ABC", "1", "Test1");			
			mgr.getDataCollectionCache().writeCommandReponse("ABC", "2", "Tes2t");
			
			mgr.getDataCollectionCache().writeCommandReponse("ABC", "2", "Test2");
			mgr.getDataCollectionCache().writeCommandReponse("ABC", "3", "Test3");
			
			mgr.getDataProcessingCache().cacheAttribute("Mytest", "TEST", "HELLO");			
			
			
			mgr.getGuiValueObjectCache().cacheValueObject(new HPMData (123456, 123456, HPMValueObjectKeys.getKeyEnum("IPS_HEALTH")));
			mgr.getGuiValueObjectCache().cacheValueObject(new HPMData (123456, 123456, HPMValueObjectKeys.TEST_IPS_TRAFFIC));
			mgr.getGuiValueObjectCache().cacheValueObject(new HPMData (123456, 123456, HPMValueObjectKeys.TEST_ASA_HEALTH));
			
			mgr.shutDownCache();
		}
		
		
		/**
		 * @param dataCollectionCache the dataCollectionCache to set
		 */
		public void setDataCollectionCache(HPMDataCollectionCache dataCollectionCache) {
			// Assigns the static field through this, so the replacement is seen by every user of
			// the singleton.
			this.dataCollectionCache = dataCollectionCache;
		}


		/**
		 * @return the dataCollectionCache
		 */
		public HPMDataCollectionCache getDataCollectionCache() {
			// Returns null until createDataCaches or the setter has stored a wrapper.
			return dataCollectionCache;
		}


		/**
		 * @param dataProcssingCache the dataProcssingCache to set
		 */
		public void setDataProcssingCache(HPMDataProcessingCache dataProcssingCache) {
			this.dataProcssingCache = dataProcssingCache;
		}

		/**
		 * @return the dataProcssingCache
		 */
		public HPMDataProcessingCache getDataProcessingCache() {
			return dataProcssingCache;
		}
		

		/**
		 * @param guiValueObjectCache the guiValueObjectCache to set
		 */
		public void setGuiValueObjectCache(HPMGuiValueObjectCache guiValueObjectCache) {
			this.guiValueObjectCache = guiValueObjectCache;
		}

		/**
		 * @return the guiValueObjectCache
		 */
		public HPMGuiValueObjectCache getGuiValueObjectCache() {
			return guiValueObjectCache;
		}
		
		/**
		 * Shuts down the cache
		 */
		public void shutDownCache() {
			LogUtil.info(clazz,"Cache manager shutting down.......");
			// removalAll removes every cache from the manager before shutdown stops it.
			cacheMgr.removalAll();
			
			cacheMgr.shutdown();
			LogUtil.info(clazz, "Cache manager successfully shut down");
		}
}
