package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.ui.report.parse.jaxb.catalog.XmlReportFieldsCatalog;
import com.google.common.io.Resources;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/** This object provides catalogs for report information. */
public class ReportCatalog
{
    /** Clazz name for logging purposes. */
    private final static String clazz = ReportCatalog.class.getName();

    /** Map of field definitions keyed by ID. */
    private Map<String, CatalogFieldDef> fieldDefs =
        new HashMap<String, CatalogFieldDef>();

    /** Map of field groups keyd by group ID. */
    private Map<String, CatalogFieldGroup> fieldGroupDefs =
        new HashMap<String, CatalogFieldGroup>();

    /** Map of field sorts keyd by field ID. */
    private Map<String, CatalogSortField> sortFieldDefs =
        new HashMap<String, CatalogSortField>();

    /** Map of sort groups keyed by group ID. */
    private Map<String, CatalogSortGroup> sortGroupDefs =
        new HashMap<String, CatalogSortGroup>();

    /** The catalog singleton instance. */
    private static ReportCatalog instance = null;

    /** Path to catalog file. */
    private File file = null;

    /**
     * Private constructor used during initialization of this singleton.
     */
    private ReportCatalog()
    {
        // Rebuilds the same empty maps the field initializers already made, so a new catalog
        // always starts empty.
        fieldDefs = new HashMap<String, CatalogFieldDef>();
        fieldGroupDefs = new HashMap<String, CatalogFieldGroup>();
        sortFieldDefs = new HashMap<String, CatalogSortField>();
        sortGroupDefs = new HashMap<String, CatalogSortGroup>();
    }

    /**
     * Returns instance of catalog.
     * @return instance of catalog.
     */
    public static ReportCatalog getInstance()
    {
        // Unsynchronized fast path. The null check is repeated inside initInstance, so two racing
        // callers still create only one catalog. The field is not volatile, though, so this gives
        // no ordering guarantee for other threads.
        if (instance == null)
        {
            initInstance();
        }
        return instance;
    }

    /**
     * Synchronized initializer for the instance variable.
     */
    public static synchronized void initInstance()
    {
        if (instance == null)
        {
            instance = new ReportCatalog();
        }
    }

    /**
     * This method initializes internal maps based on catalog definition.
     * @param xmlfile xml file that defines static fields for fields, field groups, sortfields and sortfield goups
     */
    public void initializeCatalog(String xmlfile)
    {
        // Can be called more than once. Each call adds to the existing maps, and an id seen again
        // replaces the earlier entry. For example, the field catalog and then the computed-field
        // catalog both load into the same fieldDefs map.
        int i = 0;
        try
        {
            JAXBContext jcontext =
                JAXBContext.newInstance(XmlReportFieldsCatalog.class);
            Unmarshaller junmarshaller = jcontext.createUnmarshaller();

            // Resolves the name on the classpath, not the file system. An unknown name throws
            // IllegalArgumentException, and the RuntimeException branch below rethrows it.
            URL resourceUrl = Resources.getResource(xmlfile);
            XmlReportFieldsCatalog root = (XmlReportFieldsCatalog) junmarshaller.unmarshal(resourceUrl);

            // Field defs and field groups are required sections. If either is missing, a
            // NullPointerException propagates to the caller. Sort sections are optional and are
            // null-checked.
            for (i = 0 ; i < root.fieldDefs.fieldDefs.size() ; i ++)
            {
                CatalogFieldDef rce =
                    new CatalogFieldDef(root.fieldDefs.fieldDefs.get(i));
                // Keyed by fieldDefId.value, whereas the other three maps use a plain string id.
                fieldDefs.put(root.fieldDefs.fieldDefs.get(i).fieldDefId.value, rce);
            }
            LogUtil.debug(clazz, "ReportCatalog finished reading FieldDefs.");
            for (i = 0 ; i < root.fieldGroupDefs.fieldGroupDefs.size() ; i ++)
            {
                CatalogFieldGroup rce =
                    new CatalogFieldGroup(root.fieldGroupDefs.fieldGroupDefs.get(i));
                fieldGroupDefs.put(root.fieldGroupDefs.fieldGroupDefs.get(i).fieldGroupId, rce);
            }
            LogUtil.debug(clazz, "ReportCatalog finished reading FieldGroups.");
            if (root.sortFieldDefs != null)
            {
                for (i = 0 ; i < root.sortFieldDefs.sortFieldDefs.size() ; i ++)
                {
                    CatalogSortField rce =
                        new CatalogSortField(root.sortFieldDefs.sortFieldDefs.get(i));
                    sortFieldDefs.put(root.sortFieldDefs.sortFieldDefs.get(i).sortFieldId, rce);
                }
            }
            LogUtil.debug(clazz, "ReportCatalog finished reading SortFields.");
            if (root.sortGroupDefs != null)
            {
                for (i = 0 ; i < root.sortGroupDefs.sortGroupDefs.size() ; i ++)
                {
                    CatalogSortGroup rce =
                        new CatalogSortGroup(root.sortGroupDefs.sortGroupDefs.get(i));
                    sortGroupDefs.put(root.sortGroupDefs.sortGroupDefs.get(i).sortGroupId, rce);
                }
            }
            LogUtil.debug(clazz, "ReportCatalog finished reading SortGroups.");
        }
        catch (RuntimeException e)
        {
            // Runtime failures go to the caller unchanged. Checked failures, such as JAXB errors,
            // are only logged, which leaves the maps partly filled.
            throw e;
        }
        catch (Exception e)
        {
            LogUtil.logException(e);
        }
    }

    /**
     * Return field definition by id.
     * @param id ID of field to return.
     * @return Field definition with given ID.
     */
    public CatalogFieldDef getFieldDef(String id)
    {
        // Returns null for an unknown or null id; callers must check.
        return fieldDefs.get(id);
    }

    /**
     * Returns list of field definitions for given comma-separated ids.
     * @param ids Comma-seperated list of field ids.
     * @return List of field definition objects for given ids.
     */
    public List<CatalogFieldDef> getFieldDefs(String ids)
    {
        List<CatalogFieldDef> fieldDefList = new ArrayList<CatalogFieldDef>();
        // A null ids string throws a NullPointerException here. Each token is trimmed before the
        // lookup, so "a, b" gives the ids "a" and "b".
        String [] idTokens = ids.split(",");

        for (String id : idTokens)
        {
            // Unknown ids add a null entry instead of being dropped, so the result always has one
            // element per token and callers must skip nulls. For example, "a,,b" gives 3 entries,
            // with a lookup of "" in the middle.
            fieldDefList.add(getFieldDef(id.trim()));
        }
        return fieldDefList;
    }

    /**
     * Returns field group by ID.
     * @param id ID of field group to return.
     * @return Field group object for given ID.
     */
    public CatalogFieldGroup getFieldGroup(String id)
    {
        return fieldGroupDefs.get(id);
    }

    /**
     * Returns sort field by ID.
     * @param id ID of sort-field to return.
     * @return sort-field object for given ID.
     */
    public CatalogSortField getSortField(String id)
    {
        return sortFieldDefs.get(id);
    }

    /**
     * Returns sort group by ID.
     * @param id ID of sort group to return.
     * @return Sort group object for given ID.
     */
    public CatalogSortGroup getSortGroup(String id)
    {
        return sortGroupDefs.get(id);
    }
}
