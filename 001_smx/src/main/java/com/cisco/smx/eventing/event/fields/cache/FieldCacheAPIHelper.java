package com.cisco.smx.eventing.event.fields.cache;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.event.VirtualFieldPopulator;
import com.cisco.smx.eventing.event.fields.operators.TranslateOperator;
import com.cisco.smx.eventing.event.typecatalog.EventVirtualFieldType;
import com.cisco.smx.eventing.event.typecatalog.XMLEventTypeCatalog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * API for enum virtual fields and field caches.
 */
public class FieldCacheAPIHelper
{
    /**
     * Exception when API called fails.
     */
    public static class LoadDataException extends
            Exception
    {
        private static final long serialVersionUID = 1L;

        /**
         * @param msg
         */
        public LoadDataException (String msg)
        {
            super (msg);
        }

        /**
         * @param msg
         * @param e
         */
        public LoadDataException (String msg, Throwable e)
        {
            super (msg, e);
        }
    }

    public final static String FIELD_CACHE_MANAGER = "fieldCacheManager";

    private static FieldCacheAPIHelper instance = new FieldCacheAPIHelper ();

    protected XMLEventTypeCatalog eventTypeCatalog = null;
    protected EventIdFieldCacheManagerBase fieldCacheManager = null;
    protected Map<String, EventVirtualFieldType> enumVirtualFieldTypes = null;

    /**
     * Singleton.
     */
    private FieldCacheAPIHelper ()
    {
    }

    /**
     * Get the singleton instance.
     *
     * @return the singleton instance.
     */
    public static FieldCacheAPIHelper getInstance ()
    {
        return instance;
    }

    /**
     * @param virtualFieldName
     *            the field name, must be a enum virtual field.
     * @return the enum choices, key is the enum value and value is the display
     *         value.
     */
    public Map<String, String> getVirtualFieldEnumChoices (String virtualFieldName) throws LoadDataException
    {
        checkAndSetProperties ();
        EventVirtualFieldType vfType = enumVirtualFieldTypes.get (virtualFieldName);
        if ( vfType == null )
        {
            throw new LoadDataException ("Invalid enum virtual field name: " + virtualFieldName);
        }

        // Enum virtual fields are guaranteed by populateEnumVirtualFieldTypes to have exactly one
        // value, the translator name, and a cache for it.
        String translatorName = vfType.getValues ().get (0);
        EventIdFieldCache cache = fieldCacheManager.getEventIdFieldCache (translatorName);
        Map<String, String> resultMap = new HashMap<String, String> ();
        try
        {
            Iterator<Map.Entry<CompositeKeyValue, Object>> it = cache.getAllMapEntries (translatorName);
            if ( it == null )
            {
                throw new LoadDataException ("The cache of Virtual field " + virtualFieldName
                        + " returns null as mapp entries, translator name: " + translatorName);
            }
            while (it.hasNext ())
            {
                Map.Entry<CompositeKeyValue, Object> entry = it.next ();
                // Only the first key component is used as the enum value; entries with a null key
                // or value are dropped.
                Object keyObj = entry.getKey ().getKeyValues ().get (0);
                Object value = entry.getValue ();
                if ( keyObj != null && value != null )
                {
                    resultMap.put (keyObj.toString (), value.toString ());
                }
            }
        }
        catch (LoadCacheException e)
        {
            LogUtil.error (getClass ().getName (), "Got exception while loading cache for translator name: "
                    + translatorName, e);
        }

        // Callers never receive an empty map: no usable entries is reported as an error.
        if ( resultMap.isEmpty () )
        {
            throw new LoadDataException ("No enum choice entry is found for virtual field name " + virtualFieldName);
        }
        return resultMap;
    }

    /**
     * Get all enum virtual field names.
     *
     * @return all enum virtual field names.
     * @throws LoadDataException
     */
    public Set<String> getAllEnumVirtualFieldNames () throws LoadDataException
    {
        checkAndSetProperties ();
        Set<String> resultSet = new HashSet<String> ();
        // A copy is returned so callers cannot alter the shared map.
        resultSet.addAll (enumVirtualFieldTypes.keySet ());
        return resultSet;
    }

    /**
     * Update caches.
     *
     * @param cacheNames
     *            names of caches to update. Null or zero length means update
     *            all caches.
     * @throws LoadDataException
     */
    public void updateAllCaches (String[] cacheNames) throws LoadDataException
    {
        checkAndSetProperties ();
        fieldCacheManager.loadUnlazyCaches (true, cacheNames);
    }

    /**
     * Call before calling any instance method to set some properties.
     *
     * @throws LoadDataException
     */
    protected void checkAndSetProperties () throws LoadDataException
    {
        if ( enumVirtualFieldTypes != null )
        {
            // all set
            return;
        }
        // try to set eventTypeCatalog and fieldCacheManager
        if ( eventTypeCatalog == null )
        {
            // The catalog comes from the virtual field populator component; a missing component
            // leaves the catalog null and raises the exception below.
            VirtualFieldPopulator vp = (VirtualFieldPopulator) EvEventSystem.getInstance ()
                    .getComponent (EvSystemComponent.VIRTUAL_FIELD_POPULATOR);
            if ( vp != null )
            {
                synchronized (this)
                {
                    eventTypeCatalog = vp.getCatalog ();
                }
            }
            if ( eventTypeCatalog == null )
            {
                LogUtil.error (getClass ().getName (), "Event type catalog is not found from event system");
                throw new LoadDataException ("Event type catalog is not found from event system");
            }
        }
        if ( fieldCacheManager == null )
        {
            // Assignment alone is synchronized, the null checks are not, so two threads may both
            // perform the lookup; both store the same system object.
            synchronized (this)
            {
            	fieldCacheManager = (EventIdFieldCacheManagerBase) EvEventSystem.getInstance ().getConfigObject(FIELD_CACHE_MANAGER);	
            }
            if ( fieldCacheManager == null )
            {
                LogUtil.error (getClass ().getName (), "Field cache manager is not found from event system");
                throw new LoadDataException ("Field cache manager is not found from event system");
            }
        }

        // Runs only after both the catalog and manager are known to be non-null, which the
        // population step relies on.
        populateEnumVirtualFieldTypes ();
    }

    /**
     * Synchronized and rechecked so concurrent first callers build the map only once.
     */
    private synchronized void populateEnumVirtualFieldTypes ()
    {
        if ( enumVirtualFieldTypes != null )
        {
            // all set
            return;
        }
        // Built in a local map and published in one assignment so readers never see a partly
        // filled map.
        Map<String, EventVirtualFieldType> resultMap = new HashMap<String, EventVirtualFieldType> ();
        Map<String, ? extends EventVirtualFieldType> allVfTypes = eventTypeCatalog.getVirtualFieldTypes ();
        for (EventVirtualFieldType vfType : allVfTypes.values ())
        {
            // Only translate operator fields with one translator name, one argument field and a
            // cache with a reverse map count as enum fields.
            if ( !(vfType.getOperator () instanceof TranslateOperator) )
            {
                // not a translate operator virtual field
                continue;
            }
            List<String> values = vfType.getValues ();
            if ( values == null || values.size () != 1 )
            {
                // either empty values or more than 1 values
                continue;
            }

            // exactly one argument field is required
            List<String> argNames = vfType.getArgumentFieldNames ();
            if ( argNames == null || argNames.size () != 1 )
            {
                continue;
            }

            // the cache is looked up by the translator name
            String translatorName = values.get (0);
            EventIdFieldCache cache = fieldCacheManager.getEventIdFieldCache (translatorName);
            if ( cache == null || !cache.hasReverseMap (translatorName) )
            {
                // no cache or no reverse map for this translator
                continue;
            }
            resultMap.put (vfType.getName (), vfType);
        }

        // An empty map is still stored, so a catalog without enum fields is not rescanned on later
        // calls.
        enumVirtualFieldTypes = resultMap;
    }
}
