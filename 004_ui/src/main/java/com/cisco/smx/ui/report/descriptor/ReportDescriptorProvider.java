/*
 * Builds, once per process, a lookup from report name or ID to ReportDescriptor objects parsed
 * from XML resources on the classpath. The first getInstance call creates the singleton. Its
 * constructor loads the two field catalogs into ReportCatalog, then unmarshals each standalone
 * descriptor XML under the xml_definitions package, then each template XML under the templates
 * package, pairing each template with the JSON report definitions that name it as their source.
 * The descriptor class is chosen from the report type string of the unmarshalled root. After
 * construction the map is only read, through getReportDescriptor.
 */
package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.common.util.HeapStatus;
import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.ui.report.parse.gson.JsonReport;
import com.cisco.smx.ui.report.parse.gson.ReportJsonDataManager;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlCompositeReportDescriptor;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlCustomReportDescriptor;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlDetailedReportDescriptor;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlReportDescriptor;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlTopNReportDescriptor;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang.StringUtils;
import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;

/** This object provides access to the report descriptor metadata. */
public class ReportDescriptorProvider
{
    /** Class-name for this class for logging purposes. */
    private final static String clazz = ReportDescriptorProvider.class.getName();

    /** Name of package to find report descriptor XML metadata definitions. */
    protected static String REPORT_DESCRIPTOR_PACKAGE = "report_descriptors";

    /** The singular instance of this object. */
    private static ReportDescriptorProvider instance = null;

    /**
     * The map of report descriptor objects. The key is the report-name
     * or report-id and the value is the object representation of
     * the descriptor metadata.
     */
    private Map<String, ReportDescriptor> descriptorMap = null;

    /**
     * Private, so getInstance is the only way in. The map must exist before loading starts because
     * every loader writes into it.
     */
    private ReportDescriptorProvider()
    {
        descriptorMap = new HashMap<String, ReportDescriptor>();
        loadReportDescriptors();
    }

    /**
     * Returns singular instance of this object.
     * @return Singular instance of this object.
     */
    public static ReportDescriptorProvider getInstance()
    {
        // The unlocked null check lets calls after construction skip the lock. initInstance
        // repeats the check under the lock, so two first callers still create only one instance.
        if (instance == null)
        {
            initInstance();
        }
        return instance;
    }

    /** Initializes the singular instance in thread-safe manner. */
    private static synchronized void initInstance()
    {
        if (instance == null)
        {
            instance = new ReportDescriptorProvider();
        }
    }

    /**
     * This class will look in the predefined package for
     * any XML schema metadata about reports and
     * load the information into report descriptor objects.
     * It will locate these files, parse them
     * and then stores the report descriptors in a
     * map that is associated with the report id
     * from the metadata.
     */
    private void loadReportDescriptors()
    {

        // Sizes are logged in MiB by dividing bytes by 1024*1024, and used memory is total minus
        // free. For example, 512 MiB total with 300 MiB free logs 212; the pattern keeps at most
        // two decimals.
        HeapStatus heap_status =  HeapStatus.getHeapStatus();
        double available_memory = (double)heap_status.freeMemory() / (1024.0*1024.0);
        double total_memory = (double)heap_status.totalMemory() / (1024.0*1024.0);
        DecimalFormat df = new DecimalFormat("#.##");
        String xmlDir = REPORT_DESCRIPTOR_PACKAGE + ".xml_definitions";
        String templateDir = REPORT_DESCRIPTOR_PACKAGE + ".templates";
        LogUtil.info(clazz, "Used heap memory before parsing descriptor files: " + df.format(total_memory - available_memory));
        
        // The catalogs are filled before any descriptor is built, since DataDescriptor and
        // SFReportConfigDescriptor resolve IDs through ReportCatalog while constructing. Both
        // files fill the same maps, so an ID defined in both keeps the second file's entry.
        ReportCatalog catalog = ReportCatalog.getInstance();
        catalog.initializeCatalog(String.format("%s/reportFieldCatalog.xml",
        		REPORT_DESCRIPTOR_PACKAGE));
        catalog.initializeCatalog(String.format("%s/reportComputedFieldCatalog.xml",
        		REPORT_DESCRIPTOR_PACKAGE));

        
        // Templates load after the standalone definitions. A template-built report whose name
        // equals an existing report ID replaces that entry in the map.
        loadXmlsToString(xmlDir);
        loadReportDescriptorsFromTemplates(templateDir);
        
        available_memory = (double)heap_status.freeMemory() / (1024.0*1024.0);
        total_memory = (double)heap_status.totalMemory() / (1024.0*1024.0);
        LogUtil.info(clazz, "Used heap memory after parsing descriptor files: " + df.format(total_memory - available_memory));
    }
    
    private void loadXmlsToString(String xmlDir)
    {
        // Scans the classpath under the given package for resource paths ending in .xml.
        Reflections reflections = new Reflections(xmlDir, new ResourcesScanner());
        Set<String> resources = reflections.getResources(Pattern.compile(".*\\.xml$"));

        // Foreach resources in given package
        for (String resource : resources)
        {
            // Any path containing Catalog.xml is skipped, which keeps catalog files from being
            // unmarshalled as report descriptors.
            if(resource.contains("Catalog.xml"))
                continue;
            URL resourceUrl = getClass().getClassLoader().getResource(resource);

            loadStringToClasses(resourceUrl);
            LogUtil.debug(clazz, "Provider loaded" + resource + " .");
        }
    }
    
    /**
     * A failure while unmarshalling or building one file is logged and swallowed, so the remaining
     * files still load.
     */
    private void loadStringToClasses(URL xmlURL)
    {
        try
        {
            // Unmarshal the XML to get the report metadata.
            JAXBContext jcontext = JAXBContext.newInstance(
                                         XmlCompositeReportDescriptor.class,
                                         XmlTopNReportDescriptor.class,
                                         XmlDetailedReportDescriptor.class,
                                         XmlCustomReportDescriptor.class);
            Unmarshaller junmarshaller = jcontext.createUnmarshaller();

            // The context knows all four descriptor classes, so JAXB picks the concrete class from
            // the document root. It is read through the base type to get its report type, then
            // cast to the matching subclass.
            XmlReportDescriptor root = (XmlReportDescriptor)junmarshaller.unmarshal(xmlURL);

            ReportDescriptor ReportDescriptor = null;

            // Matching is case-sensitive here, unlike the template path. A CustomReport root is
            // not handled on this path; it is only logged as unsupported and never stored.
            if ("TopNReport".equals(root.getReportType()))
            {
                ReportDescriptor = new TopNReportDescriptor((XmlTopNReportDescriptor)root);
            }
            else if ("DetailedReport".equals(root.getReportType()))
            {
                ReportDescriptor = new DetailReportDescriptor((XmlDetailedReportDescriptor)root);
            }
            else if ("CompositeReport".equals(root.getReportType()))
            {
                ReportDescriptor = new CompositeReportDescriptor((XmlCompositeReportDescriptor)root);
            }
            else
            {
                LogUtil.info(clazz, "Unsupported descriptor type: " +
                                    root.getReportType());
            }

            if (ReportDescriptor != null)
            {
                loadClassesIntoMap(ReportDescriptor);
            }
        }
        catch (Exception e)
        {
            LogUtil.logException(e);
        }
    }
  
    /**
     * Unmarshals one template without building a descriptor. On any failure it logs and returns
     * null, which the caller treats as a skipped resource.
     */
    private XmlReportDescriptor loadTemplateString(URL xmlUrl)
    {
        
        try
        {
            // Unmarshal the XML to get the report metadata.
            JAXBContext jcontext = JAXBContext.newInstance(
                                         XmlCompositeReportDescriptor.class,
                                         XmlTopNReportDescriptor.class,
                                         XmlDetailedReportDescriptor.class,
                                         XmlCustomReportDescriptor.class);
            Unmarshaller junmarshaller = jcontext.createUnmarshaller();

            XmlReportDescriptor root = (XmlReportDescriptor)junmarshaller.unmarshal(xmlUrl);
            return root;
        }
        catch (Exception e)
        {
            LogUtil.logException(e);
            return null;
        }
    }
    private void loadClassesIntoMap(ReportDescriptor rd)
    {
        // Keyed by the descriptor's own report ID, so a later file with the same ID replaces the
        // earlier one.
        descriptorMap.put(rd.getReportId(), rd);
    }
    
    // Loads the template XMLs and builds a descriptor for each JSON definition bound to them.
    private void loadReportDescriptorsFromTemplates(String templateDir)
    {
        Reflections reflections = new Reflections(templateDir, new ResourcesScanner());
        Set<String> resources = reflections.getResources(Pattern.compile(".*\\.xml$"));
        
        ReportJsonDataManager jsonDataManager = ReportJsonDataManager.getInstance();

        // Foreach resources in given package
        for (String resource : resources)
        {
            // Only resource paths containing the lowercase text template are processed; other XML
            // under the package is skipped.
            if(resource.contains("template") == false)
                continue;           
            
            URL resourceUrl = getClass().getClassLoader().getResource(resource);
            try
            {
                XmlReportDescriptor desc = loadTemplateString(resourceUrl);
                
                if(desc == null)
                {
                    LogUtil.info(clazz, "unable to find descriptor type for template: " + resource);
                    continue;
                }
                // process the xml descriptor.  Create the descriptor
                
                String fileName = StringUtils.substringAfterLast(resource, "/");
                // find the definition associated with this descriptor
                List<JsonReport> definitions =
                                 jsonDataManager.getJsonReportsBySource(fileName);
         
                // JSON definitions are looked up by the bare file name, so a/b/x_template.xml is
                // looked up as x_template.xml. A null list means nothing uses this template, and
                // only the debug line below is logged.
                if (definitions != null)
                {
                    
                    // One template yields one descriptor per JSON definition, each keyed by that
                    // definition's report name. All of them are built from the same parsed root
                    // object.
                    for (JsonReport jsonReport : definitions)
                    {
                        
                        if("TopNReport".equalsIgnoreCase(desc.getReportType()))
                        {
                            descriptorMap.put(jsonReport.getReportName(),
                            new TopNReportDescriptor((XmlTopNReportDescriptor)desc,
                            jsonReport));
                        }
                        else if("DetailedReport".equalsIgnoreCase(desc.getReportType()))
                        {
                            descriptorMap.put(jsonReport.getReportName(),
                            new DetailReportDescriptor((XmlDetailedReportDescriptor)desc,
                            jsonReport));
                        }
                        else if("CompositeReport".equalsIgnoreCase(desc.getReportType()))
                        {
                            descriptorMap.put(jsonReport.getReportName(),
                            new CompositeReportDescriptor((XmlCompositeReportDescriptor)desc,
                            jsonReport));
                        }
                        else if("CustomReport".equalsIgnoreCase(desc.getReportType()))
                        {
                            // CustomReport is accepted only on this template path. A type matching
                            // none of the four branches adds nothing and is not logged.
                            descriptorMap.put(jsonReport.getReportName(),
                            new CustomReportDescriptor((XmlCustomReportDescriptor)desc,
                            jsonReport));
                        }
                        
                    }
                    
                    // Called only after every definition for this file has become a descriptor.
                    // The size in the log line below is still read from the local list.
                    jsonDataManager.deleteJsonReports(fileName);
                    LogUtil.info(clazz, "Succesfully parsed template: " + resource +
                        "and json defintions of length: " + definitions.size());
                }
                
                LogUtil.debug(clazz, "template loaded" + fileName); 
            }
            catch(Exception ex)
            {
                // An exception for one template is logged and the scan moves on. Descriptors
                // already put for earlier definitions of that template stay in the map.
                LogUtil.error(clazz, "unable to construct descriptor from template: " + resource);
                LogUtil.logException(ex); 
            }
        }
        
        LogUtil.debug(clazz, "descriptorMap size: " + descriptorMap.keySet().size());
     }
    /**
     * Returns ReportDescriptor matching given report-id.
     * @param reportId ID of report to get descriptor for.
     * @return Report descriptor object.
     */
    public ReportDescriptor getReportDescriptor(String reportId)
    {
        // Returns null for an unknown name or ID.
        return descriptorMap.get(reportId);
    }
}
