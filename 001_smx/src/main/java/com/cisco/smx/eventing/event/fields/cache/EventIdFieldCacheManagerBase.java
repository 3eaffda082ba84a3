package com.cisco.smx.eventing.event.fields.cache;

import com.cisco.smx.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The cache manager. This holds the cache instances.
 *
 */
public abstract class EventIdFieldCacheManagerBase
{
    protected List<String> cacheNames = new ArrayList<String>();
    protected Map<String, EventIdFieldCache> translatorNameToCacheMap = new HashMap<String, EventIdFieldCache>();
    protected Map<String, EventIdFieldCache> cacheNameToCacheMap = new HashMap<String, EventIdFieldCache>();

    /**
     * Start up all caches.
     */
    public void startUpCaches ()
    {
        loadUnlazyCaches (false, null);
    }

    /**
     * Loads all the un-lazy cache instances.
     *
     * @param cleanLazyCaches
     *            whether clean up those lazy cache instances. When we update an
     *            un-lazy cache, we should set this to true to ensure all lazy
     *            cache instances are also updated. Otherwise, those lazy caches
     *            have old data. On the other hand, for start up, set
     *            cleanLazyCaches to false will make server start up much
     *            quicker. It is cheaper to load each lazy cache on first use.
     * @param selectedCacheNames
     *            these are names of cache instances to load.
     */
    public void loadUnlazyCaches (boolean cleanLazyCaches, String[] selectedCacheNames)
    {
        if ( selectedCacheNames == null || selectedCacheNames.length == 0 )
        {
            selectedCacheNames = cacheNames.toArray (new String[cacheNames.size ()]);
        }
        // Free memory is sampled before and after loading to log an approximate consumption;
        // garbage collection in between can make the figure inaccurate or negative.
        Runtime runtime = Runtime.getRuntime ();
        long freeMem = runtime.freeMemory ();
        LogUtil.info (getClass ().getName (), "Start loading un-lazy caches" + ", max-memory=" + runtime.maxMemory ()
                + ", free-memory(bytes)=" + freeMem);
        for (String cacheName : selectedCacheNames)
        {
            EventIdFieldCache cacheObj = cacheNameToCacheMap.get (cacheName);
            // Unknown names are logged and skipped rather than aborting the whole load.
            if ( cacheObj == null )
            {
                LogUtil.error (getClass ().getName (), "Cache not found with name: " + cacheName, null);
            }
            else if ( cacheObj.isLazy () )
            {
                if ( cleanLazyCaches )
                {
                    LogUtil.info (getClass ().getName (), "Clan up lazy cache with name: " + cacheObj.getName ());
                    cacheObj.cleanUpCache ();
                }
            }
            else
            {
                LogUtil.info (getClass ().getName (), "Start loading cache with name: " + cacheObj.getName ());
                try
                {
                    cacheObj.loadCache ();
                    LogUtil.info (getClass ().getName (), "End loading cache with name: " + cacheObj.getName ());
                }
                catch (LoadCacheException e)
                {
                    LogUtil.error (getClass ().getName (),
                            "Error loading cache instance. Cache name is " + cacheObj.getName (), e);
                }
            }
        }
        runtime = Runtime.getRuntime ();
        long freeMemAfter = runtime.freeMemory ();
        // Bytes converted to megabytes, e.g. 3145728 bytes gives 3.0.
        double usedMb = (freeMem - freeMemAfter) / (1024d * 1024d);
        LogUtil.info (getClass ().getName (), "End loading un-lazy caches" + ", free-memory(bytes)=" + freeMemAfter
                + ", memory consumption(MB)=" + usedMb);
    }

    /**
     * Get an EventIdFieldCache instance by its translator name.
     *
     * @param translatorName
     *            the name of the naming translator.
     * @return the EventIdFieldCache instance
     */
    public EventIdFieldCache getEventIdFieldCache (String translatorName)
    {
        return translatorNameToCacheMap.get (translatorName);
    }

    /**
     * Get all translator names.
     *
     * @return all translator names.
     */
    public Iterator<String> getAllTranslatorNames ()
    {
        return translatorNameToCacheMap.keySet ().iterator ();
    }
}
