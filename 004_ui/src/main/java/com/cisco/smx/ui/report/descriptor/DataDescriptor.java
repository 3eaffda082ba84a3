package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlDataDescriptor;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlQuerySmxEvent;
import com.cisco.smx.ui.report.query.CompositeReportQueryData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class contains descriptive information about how
 * to produce report results.
 *
 */
public abstract class DataDescriptor
{
    private final static String clazz = DataDescriptor.class.getName();
    /** Name of data-provider to use for data. */
    protected String providerName = null;

    /** True if time range is customizable by user. */
    protected boolean timeRangeCustomizable = false;
    /** Default start/end time range. */
    protected double [] timeRange = new double[2];

    /** True if user can customize what fields are reported on. */
    protected boolean fieldsCustomizable = false;

    /** List of fields that this report displays. */
    protected List<CatalogFieldDef> fields = new ArrayList<CatalogFieldDef>();

    /** True if user can specify what fields to group results by. */
    protected boolean groupedByCustomizable = false;

    /** Describes whether totals are supported. */
    protected String totalsSupported = null;

    /** List of fields user may group presentation of results by. */
    protected List<CatalogFieldDef> groupedBy = new ArrayList<CatalogFieldDef>();

    /** True if user can configure sort fields for this report. */
    protected boolean sortFieldsCustomizable = false;
    /**
     * Top-level sort fields. These are sort fields that may
     * be directly specified by user.
     */
    protected List<CatalogSortField> sortFields = new ArrayList<CatalogSortField>();

    /** True if client must resort results. */
    protected boolean clientSideSorting = false;

    /** True of user can configure record range. */
    protected boolean recordRangeCustomizable = false;
    /** Default start and end of records to return. */
    protected double [] recordRange = new double[2];

    /** Is report customizable. */
    protected boolean customizable = false;

    /** List of constraints to filter report by. */
    protected List<ReportConstraint> constraints = new ArrayList<ReportConstraint>();

    /** Name of report. */
    protected String reportName = null;

    /** Name of configuration associated with this report. */
    protected String reportConfigName = null;
    
    /** Configuration name of report. */
    protected String config = null;
    
    /** Report type associated with this report. */
    protected String reportType = null;
    /** The default number of record  */
    protected int defaultCount = 0;
    
    /** name of totals report */
    protected String totalsReportName = null;
    /**
     * Free-text description paired with totalsReportName; nothing in this class reads or sets it.
     */
    protected String totalsReportDesc = null;
    
    /** True if the default report in a composite report is true.*/
    protected boolean isDefaultReportInACompositeReport = true;

    /** This method returns the query parameters for a given report. */
    public abstract CompositeReportQueryData getQueryParams(Map<String, String> reportInputs, String format);

    /** This method returns the query parameters for given detail record. */
    public abstract CompositeReportQueryData getDetailed(Map<String, String> reportInputs, String format);

    /** Default constructor used by subclass-descendents. */
    public DataDescriptor()
    { }

    /**
     * Builds a descriptor from the smxEvent query of the parsed XML. Requires
     * reportData.query.smxEvent, its fields element and its groupedBy values to be non-null, or a
     * NullPointerException is thrown. fetchHandler is accepted but not used here.
     */
    public DataDescriptor(XmlDataDescriptor reportData, String fetchHandler,
            String reportConfigName, String reportId)
    {
        int i = 0;

        XmlQuerySmxEvent smxNode = reportData.query.smxEvent;
        reportType = smxNode.reportType;

        //
        // Determine if field can be customized.
        //
        if (smxNode.fields.fields != null)
        {
            // Customizable is only read when a field list is present; otherwise it keeps its
            // default of false.
            fieldsCustomizable = smxNode.fields.customizable;
            // The loop body is empty, so the fields list of this descriptor stays empty after
            // construction.
            for (i=0; i<smxNode.fields.fields.size(); i++)
            {
            }
        }

        //
        // Determine the default grouped-by values.
        //
        List<String> fieldValues = smxNode.groupedBy.values;
        // Ids that the catalog does not know are logged and skipped, so groupedBy can end up
        // shorter than the XML list, or empty.
        for (String fieldValue : fieldValues)
        {
            // Depends on the catalog having been initialized first; before that every lookup
            // returns null and each id is logged as missing.
            CatalogFieldDef field = ReportCatalog.getInstance().getFieldDef(fieldValue);

            if (field != null)
            {
                groupedBy.add(field);
            }
            else
            {
                LogUtil.error(clazz, "Unable to find catalog field defintion for field: " + fieldValue);
            }
        }

        //
        // Determine if default sort fields can be customized and
        // whether sorting happens on the client side.
        //
        if (smxNode.sortFields != null)
        {
            sortFieldsCustomizable = smxNode.sortFields.customizable;
            clientSideSorting = smxNode.sortFields.clientSideSorting;

            if (smxNode.sortFields.sortGroup != null)
            {
                // Sort groups and sort fields are counted but not copied, so sortFields stays
                // empty after construction.
                for (i=0; i<smxNode.sortFields.sortGroup.size(); i++)
                {
                }
            }

            if (smxNode.sortFields.sortField != null)
            {
                for (i=0; i<smxNode.sortFields.sortField.size(); i++)
                {
                }
            }
        }

        // Fixed provider name; the XML has no say in it.
        providerName = "smxevent";
        this.reportConfigName = reportConfigName;
        this.reportName = reportId;
        
        // A missing config element keeps the previous value (null) instead of overwriting it.
        if (reportData.config != null)
        {
            this.config = reportData.config;
        }
    }

    public void getCompositeReportQueryData(Map<String, String> reportInputs)
    {
    }

    public List<CatalogFieldDef> getFields() {
        return fields;
    }

    public void setFields(List<CatalogFieldDef> fields) {
        this.fields = fields;
    }

    public List<CatalogFieldDef> getGroupedBy() {
        return groupedBy;
    }

    public void setGroupedBy(List<CatalogFieldDef> groupedBy) {
        this.groupedBy = groupedBy;
    }

    public List<CatalogSortField> getSortFields() {
        return sortFields;
    }

    public void setSortFields(List<CatalogSortField> sortFields) {
        this.sortFields = sortFields;
    }

    public boolean isClientSideSorting() {
        return clientSideSorting;
    }

    public void setClientSideSorting(boolean clientSideSorting) {
        this.clientSideSorting = clientSideSorting;
    }
}
