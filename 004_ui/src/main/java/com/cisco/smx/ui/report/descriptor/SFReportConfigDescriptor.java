/*
 * Turns the SMX event query of a report's XML data descriptor into catalog entries for one report
 * configuration, then packages them as CompositeReportQueryData. In the params constructor, the
 * XML holds placeholder IDs that Utils.getFormattedFieldId turns into keys of params. The values
 * under those keys are the real catalog IDs for fields, group-by fields and sort fields, and
 * optional constraint names. Failed lookups are logged and left out, so the lists can be shorter
 * than the XML. The other constructor defers to DataDescriptor, which reads group-by IDs straight
 * from the XML.
 */
package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlDataDescriptor;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlQuerySmxEvent;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlSmxEventConstraint;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlSmxEventConstraints;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlSmxEventFieldsField;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlSortFieldsSortField;
import com.cisco.smx.ui.report.query.CompositeReportQueryData;
import com.cisco.smx.ui.report.utils.Utils;

import java.util.List;
import java.util.Map;

public class SFReportConfigDescriptor extends DataDescriptor
{
    private Class<SFReportConfigDescriptor> clazz = SFReportConfigDescriptor.class;

    public SFReportConfigDescriptor(XmlDataDescriptor reportData,
         Map<String, String> params, String reportConfigName)
    {
        this.reportConfigName = reportConfigName;

        XmlQuerySmxEvent smxNode = reportData.query.smxEvent;
        // Later passed as the last argument of addReportData.
        this.defaultCount = smxNode.defaultCount;
        this.reportType = smxNode.reportType;

        /** Determine if report is part of a composite report */
        if (smxNode.isDefaultReport != null)
        {
            String isDefaultStr =
              Utils.getFormattedFieldId(smxNode.isDefaultReport.isDefault);
            // The XML names a param key rather than a value. When params holds that key, only the
            // exact string true keeps the flag true and anything else clears it; a missing key
            // leaves the inherited default of true.
            if ((isDefaultStr != null) &&
                (params.containsKey(isDefaultStr)))
            {
                 this.isDefaultReportInACompositeReport =
                  "true".equals(params.get(isDefaultStr));
            }
            
        }
        
        /** Determine if the default fields for this configuration. */
        List<XmlSmxEventFieldsField> fields = smxNode.fields.fields;
        String fieldId = "";

        ReportCatalog reportCatalog = ReportCatalog.getInstance();
        CatalogFieldDef catalogField = null;

        if (fields != null)
        {
            for (XmlSmxEventFieldsField field : fields)
            {
                fieldId = Utils.getFormattedFieldId(field.fieldId);
                // If params has no entry for this key, the catalog is queried with null, finds
                // nothing, and the field falls into the logged branch below.
                catalogField = reportCatalog.getFieldDef(params.get(fieldId));

                if (catalogField == null)
                {
                    LogUtil.error(clazz, "Cannot find field definition in report"
                                         + " catalog: " + params.get(fieldId));
                }
                else
                {
                    this.fields.add(catalogField);
                }
            }
        }

        /** Determine if the default grouped-by fields for this configuration. */
        List<String> values = smxNode.groupedBy.values;
        List<CatalogFieldDef> catalogFields = null;

        if (values != null)
        {
            for (String value : values)
            {
                fieldId = Utils.getFormattedFieldId(value);
                // A single param value may list several comma-separated catalog ids. A missing
                // param is logged as a missing definition and skipped.
                if (params.get(fieldId) == null)
                {
                    LogUtil.error(clazz, "Cannot find field definition in report catalog: "
                                         + fieldId);
                    continue;
                }
                // getFieldDefs splits on commas and trims each part. A value a, b looks up a and b
                // in that order, returning a null element for each unknown ID.
                catalogFields = reportCatalog.getFieldDefs(params.get(fieldId));

                for (int i = 0; i < catalogFields.size(); i++)
                {
                    catalogField = catalogFields.get(i);

                    if (catalogField == null)
                    {
                        // The index shows which comma-separated entry of the value failed.
                        LogUtil.error(clazz, "Cannot find field definition in report catalog: "
                                             + params.get(fieldId) + ", "
                                             + String.valueOf(i));
                    }
                    else
                    {
                        groupedBy.add(catalogField);
                    }
                }
            }
        }

        /** Determine the default sort fields for this configuration. */
        CatalogSortField catalogSortField = null;
        // Only the explicit sortField list is read here; sort groups are not used by this
        // constructor.
        if (smxNode.sortFields != null)
        {
            List<XmlSortFieldsSortField> sortFields = smxNode.sortFields.sortField;

            for (XmlSortFieldsSortField sortField : sortFields)
            {
                fieldId = Utils.getFormattedFieldId(sortField.sortFieldId);
                catalogSortField = reportCatalog.getSortField(params.get(fieldId));

                if (catalogSortField == null)
                {
                    LogUtil.error(clazz, "Cannot find field definition in report catalog: "
                                         + params.get(fieldId));
                }
                else
                {
                    this.sortFields.add(catalogSortField);
                }
            }
        }

        /** Determine the constraints for this configuration. */
        if (smxNode.constraints != null)
        {
            XmlSmxEventConstraints reportConstraints = smxNode.constraints;
            ReportConstraint constraint = null;
            String name = "";

            for (XmlSmxEventConstraint c : reportConstraints.constraint)
            {
                // The name starts as the XML name and is replaced by the params value under its
                // formatted key when one exists. For example, a name X whose key maps to Y yields
                // a constraint named Y.
                name = c.name;

                if (params != null &&
                    params.get(Utils.getFormattedFieldId(c.name)) != null)
                {
                    name = params.get(Utils.getFormattedFieldId(c.name));
                }

                // Field type, include flag, type and operator are taken unchanged from the XML.
                constraint = new ReportConstraint(name,
                                                  c.fieldType,
                                                  c.include,
                                                  c.type,
                                                  c.op);
                constraints.add(constraint);
            }
        }
    }

    public SFReportConfigDescriptor(XmlDataDescriptor reportData,
                                    String fetchHandler,
                                    String reportConfigName,
                                    String reportId)
    {
        // Params are not consulted on this path, so fields and constraints stay empty and
        // defaultCount stays 0 unless set later.
        super(reportData, fetchHandler, reportConfigName, reportId);
    }
    
    @Override
    public CompositeReportQueryData getQueryParams(Map<String, String> reportInputs, String format)
    {
        // Summary and detailed requests share this one query shape.
        return getCompositeReportQuery(reportInputs, format);
    }

    @Override
    public CompositeReportQueryData getDetailed(Map<String, String> reportInputs, String format)
    {
        // A descriptor without a configuration name yields no query rather than one keyed by null.
        if (this.reportConfigName == null)
        {
            return null;
        }
        else
        {
            return getQueryParams(reportInputs, format);
        }
    }

    public CompositeReportQueryData getCompositeReportQuery(Map<String, String> reportInputs, String format)
    {
        // Totals are always requested here; the inherited totalsSupported string is not consulted.
        boolean totalsSupported = true;

        CompositeReportQueryData compositeQuery =
                new CompositeReportQueryData(this.reportConfigName,
                                             this.groupedBy,
                                             reportInputs,
                                             totalsSupported,
                                             this.reportType);

        // groupedBy goes both to the composite query and to its single report entry. recordRange
        // is the inherited two-element array, which neither constructor here assigns.
        compositeQuery.addReportData(this.reportConfigName,
                                     this.fields,
                                     this.constraints,
                                     this.sortFields,
                                     this.recordRange,
                                     this.groupedBy,
                                     totalsSupported,
                                     format,
                                     this.defaultCount);

        return compositeQuery;
    }

    public String getReportConfigName()
    {
        return reportConfigName;
    }

    /**
     * Setting this to null makes getDetailed return null.
     */
    public void setReportConfigName(String reportConfigName)
    {
        this.reportConfigName = reportConfigName;
    }
}
