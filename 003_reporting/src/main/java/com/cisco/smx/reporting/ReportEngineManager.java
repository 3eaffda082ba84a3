/*
 * Feeds each event from the inherited read loop to every registered report engine, either on the
 * reading thread or through a zero-capacity hand-off queue to a pool of worker threads. Engines
 * are built from an XML config catalog or from direct addReportEngine calls, and each direct build
 * also records an XmlReportConfig so the set can be saved per report version. Flagging the manager
 * as initialized creates and starts the TOPN and flat-data bucket rotators, which receive this
 * manager and drive rotation, rollup and recovery. A read/write lock lets event processing run
 * concurrently while keeping it apart from record swaps. Two daemon timers work alongside: one
 * computes events per second, and one trims report stores oldest day first when disk space runs
 * short; setStop cancels both, stops the rotators and raises the stop flag that ends the loops.
 */
package com.cisco.smx.reporting;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.engine.reports.ReportEngineManagerComponent;
import com.cisco.smx.eventing.engine.stats.EvComponentStatistics;
import com.cisco.smx.eventing.engine.stats.EvStatistics;
import com.cisco.smx.eventing.engine.store.Store;
import com.cisco.smx.eventing.engine.util.EvSystemProps;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.ReportRecord;
import com.cisco.smx.eventing.event.ReportRecordType;
import com.cisco.smx.eventing.event.VirtualFieldPopulator;
import com.cisco.smx.eventing.event.catalog.CatalogException;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.constraint.ConstraintHelper;
import com.cisco.smx.eventing.event.fields.operators.FieldOperatorFactory;
import com.cisco.smx.reporting.config.XmlMatchField;
import com.cisco.smx.reporting.config.XmlReportConfig;
import com.cisco.smx.reporting.config.XmlReportConfigCatalog;
import com.cisco.smx.reporting.config.XmlReportField;
import com.cisco.smx.reporting.flatdata.FlatDataBucketRotator;
import com.cisco.smx.reporting.query.PagenateQuery;
import com.cisco.smx.reporting.store.ReportStore;
import com.cisco.smx.reporting.topn.MatchField;
import com.cisco.smx.reporting.topn.Reservation;
import com.cisco.smx.reporting.topn.RotatorParams;
import com.cisco.smx.reporting.topn.TopNBucketRotator;
import com.cisco.smx.reporting.topn.TopNReportEngine;
import com.cisco.smx.reporting.topn.TypeNotSupportedException;
import com.cisco.smx.reporting.topn.itemset.AccurateItemDescriptor;
import com.cisco.smx.reporting.topn.itemset.ItemDescriptor;
import com.cisco.smx.reporting.topn.itemset.ItemSetDescriptor;
import com.cisco.smx.reporting.topn.itemset.LossyItemDescriptor;
import com.cisco.smx.reporting.util.ReportHierarchyTool;

import global_enums.GlobalEnums;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.bind.JAXBException;

import model.Model;

/**
 * Ties together the engine map, config list, rotators, timers and worker threads; run() is the
 * read loop, and the rotators and timers call back into this instance.
 */
public class ReportEngineManager extends EvEventReader<Event> implements ReportEngineManagerComponent
{
    /**
     * Keyed by report name; the concurrent map lets worker threads iterate values in processEvent
     * while engines are added, removed or renamed elsewhere, and a put under an existing name
     * replaces that engine.
     */
    protected ConcurrentHashMap<String, TopNReportEngine> _reportEngines = new ConcurrentHashMap<String, TopNReportEngine>();
    /**
     * Only the ten-argument addReportEngine appends here; setReportVersion writes the whole list
     * out as a catalog file.
     */
    protected List<XmlReportConfig> _reportConfigs = new ArrayList<XmlReportConfig>();
    /**
     * Stays null until startRotation finds that the rotator params ask for rotation, so every
     * method that walks it checks for null first.
     */
    private List<BucketRotator>   _bucketRotators;
    private List<Reservation>     _reservations = new ArrayList<Reservation>();
    protected static final EvFieldCatalog CATALOG = EvFieldCatalog.getInstance();
    
    /**
     * Supplies the worker thread count, report sizes, child report size and the default error rate
     * used by lossy descriptors.
     */
    private ReportEngineParameters          _rep;
    /**
     * Volatile so a change made on one thread is seen by the others; its false-to-true change is
     * what starts rotation.
     */
    private volatile boolean                _reportInitialized = false;
    /**
     * Holds the stores, intervals, delays and auto-GC flag shared by both rotators and the space
     * checker; the space checker reads free space and minimum free space from store 0 only.
     */
    protected RotatorParams                 _rotatorParams;
    /**
     * Created anew on each call to run and cancelled when the loop ends or in setStop.
     */
    private Timer                           mEpsTimer = null;
    private CalculateEPS                    mTimerTask = null;
    /**
     * Filter text that run parses into constraints once at startup, so setCondition must come
     * before run to take effect.
     */
    private String                          mCondition = null;
    EvComponentStatistics                   mStats = null;
    static final String                     _clazz = ReportEngineManager.class.getName();
    /**
     * Created in the constructor rather than in run, so space checks begin even before events
     * flow.
     */
    private Timer                           _spaceCheckerTimer = null;
    /*Multithreaded report processing */
    private final BlockingQueue<QueryRecord> _eventQueue;
    /**
     * processEvent holds the read lock and swapRecords the write lock, so many workers process at
     * once but never while records are being swapped.
     */
    private final ReentrantReadWriteLock     _reportProcessingRWLock = new ReentrantReadWriteLock();
    /**
     * Non-null only in multi-threaded mode; isMultiThreaded tests it, and the end of run
     * interrupts the whole group at once.
     */
    private final ThreadGroup _eventProcessingThreads;
    private final int         _eventProcessingThreadCount;
    
    // Incremented on every pass of the read loop to show progress
    private AtomicLong  _progressIndicator = new AtomicLong();
    
    // to populate virtual fields in record type
    private VirtualFieldPopulator _virtualFieldPopulator;
    
    /**
     * Worker loop that takes records from the hand-off queue and processes them until the
     * inherited stop flag is raised.
     */
    class EventProcessor implements Runnable {
        private String _clazz = EventProcessor.class.getName();
        public void run() {
            LogUtil.info(_clazz, "Thread " + Thread.currentThread().getName() +
                    " started");
            // The flag is checked only between takes; a worker blocked in take wakes when run
            // interrupts the thread group after its own loop ends.
            while(!stop) {
                QueryRecord queryRecord = null;
                try {
                    queryRecord = _eventQueue.take(); 
                } catch (InterruptedException ie) {
                    // An interruption leaves queueRecord null, so nothing is processed and the
                    // loop goes back to check stop.
                    LogUtil.info(_clazz, "Ingoring interruption while trying to dequeue an event");
                }
                if(queryRecord != null) {
                    processEvent(queryRecord);
                }
            }
            LogUtil.info(_clazz, "Thread " + Thread.currentThread().getName() +
                    " stopped");
        }
    }

    /**
     * With no config path, no engines are built here and rotation waits for a later
     * setReportInitialized(true).
     */
    public ReportEngineManager(String name, List<ReportStore> stores,
                                List<Long> intervals, List<Long> delays, boolean autoGC,
                                ReportEngineParameters rep)
    {
        // Uses the shared catalog instance and no virtual field populator.
        this(name, EvFieldCatalog.getInstance(),
            stores, intervals, delays,
            autoGC, rep, null);
    }
    
    public ReportEngineManager(String name, List<ReportStore> stores,
            List<Long> intervals, List<Long> delays, boolean autoGC,
            ReportEngineParameters rep, String reportConfigXml, VirtualFieldPopulator virtualFieldPopulator)
    {
    	// Delegates with the shared catalog; the catalog argument of the longer constructors is
    	// not used beyond this chain, as lookups go through CATALOG.
    	this(name, EvFieldCatalog.getInstance(), stores, intervals, delays, 
            autoGC, rep, reportConfigXml, virtualFieldPopulator);
    }
    
    public ReportEngineManager(String name, EvFieldCatalog catalog, List<ReportStore> stores,
                                List<Long> intervals, List<Long> delays, boolean autoGC,
                                ReportEngineParameters rep, VirtualFieldPopulator virtualFieldPopulator)
    {
    	// Delegates with no config path, leaving engine setup to the caller.
    	this(name, catalog, stores, intervals, delays, autoGC,
             rep, null, virtualFieldPopulator);
    }
    
    public ReportEngineManager(String name, EvFieldCatalog catalog, List<ReportStore> stores,
                                List<Long> intervals, List<Long> delays, boolean autoGC,
                                ReportEngineParameters rep, String reportConfigXml,
                                VirtualFieldPopulator virtualFieldPopulator)
    {
        // Field setup below must finish before initReportEngines, since that path can start
        // rotators that are handed this instance.
        super(name);
        
        _virtualFieldPopulator = virtualFieldPopulator;
        
        _rep = rep;
        _rotatorParams = new RotatorParams(stores, intervals, delays, autoGC);
        // The component statistics object holds the in and out event counters that run and
        // processEvent update.
        mStats = (EvComponentStatistics) getStatistics(EvComponentStatistics.class);
        
        // Daemon timer, so it does not keep the JVM alive; the first space check runs after 60 000
        // ms and then every 600 000 ms.
        _spaceCheckerTimer = new Timer(true);
        _spaceCheckerTimer.schedule(new CheckReportingSpace(), 60*1000,
                                    600*1000);
        // A count of 1 or less, including zero or a negative value, selects single-threaded
        // processing with no queue.
        _eventProcessingThreadCount = rep.getReportProcessingThreadCount();
        // A SynchronousQueue holds no elements, so each put in enqueueEvent blocks until a worker
        // takes the record; this slows the reader to the pace of the workers.
        if(_eventProcessingThreadCount  > 1) {
            // hand each event directly to one of the processor threads
            _eventQueue = new SynchronousQueue<QueryRecord>();
            _eventProcessingThreads = new ThreadGroup(_clazz + "-EventProcessing");
            LogUtil.info(_clazz, "Starting " + _eventProcessingThreadCount + 
                            " reporting event processor threads");
            // Threads are daemons named with an index, e.g. count 3 gives
            // Reporting_Event_Processor_0 to _2.
            for(int i = 0; i < _eventProcessingThreadCount; i++) {
                Thread t = new Thread(_eventProcessingThreads, 
                        new EventProcessor(), 
                        "Reporting_Event_Processor_" + i);
                t.setDaemon(true);
                t.start();
            }
        } else {
            _eventQueue = null;
            _eventProcessingThreads = null;
            LogUtil.info(_clazz, "Report processing is single-threaded");
        }
        // Runs last because it can call startRotation, which needs the rotator params and stats
        // already in place.
        if (reportConfigXml != null) {
            initReportEngines(reportConfigXml);
        }
    }
    
    /**
     * Loads the catalog, adds each engine through the XmlReportConfig overload and then marks the
     * manager initialized, which starts rotation.
     */
    private void initReportEngines(String reportConfigXml) {
        LogUtil.info(_clazz, "Initializing report engines with config xml: " + reportConfigXml);
        // A second load is refused; the flag was set by an earlier successful load or by
        // setReportInitialized.
        if (_reportInitialized) {
        	throw new RuntimeException("Report engine manager is already initialized");
        }
        
        File xmlFile = new File(reportConfigXml);
        
        InputStream inputStream = null;
        try {
        	// A path naming an existing file is read from disk; any other path is looked up as a
        	// class path resource.
        	if (xmlFile.exists())
        		inputStream = new FileInputStream(xmlFile);
        	else
        		inputStream = this.getClass().getClassLoader().getResourceAsStream(reportConfigXml);
            
            // getResourceAsStream answers null for a resource that is not found, which is turned
            // into an unchecked failure here.
            if (inputStream == null) {
            	throw new RuntimeException("Failed to get input stream from path: " + reportConfigXml);
            }
            XmlReportConfigCatalog catalog = XmlReportConfigCatalog.loadReportConfigCatalog(inputStream);
            // A catalog with no report list adds no engines but is still marked initialized, so
            // rotation starts anyway.
            if (catalog.reportConfigs != null) {
                for (XmlReportConfig config : catalog.reportConfigs) {
                    addReportEngine(config);
                }
            }
            setReportInitialized(true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JAXBException jxbe) {
            throw new RuntimeException(jxbe);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ioe) {
                LogUtil.error(_clazz, "Error closing input stream.", ioe);
            }
        }
    }
    
    /**
     * Returns the interval of the first rotator whose engine type is TOPN, or -1 when rotation was
     * never started or no rotator matches.
     */
    public long getRotationInterval() {
        if (_bucketRotators != null) {
            for (BucketRotator bucketRotator : _bucketRotators) {
                if (bucketRotator.getSupportedEngineType().equals(
                        Model.ReportConfiguration.Engine_type.TOPN)) {
                    return bucketRotator.getRotationInterval();
                }
            }
        }
        return -1;
    }
    
    /**
     * Same lookup for a given engine type; -1 means no rotator handles that type.
     */
    public long getRotationInterval(Model.ReportConfiguration.Engine_type engType) {
        if (_bucketRotators != null) {
            for (BucketRotator bucketRotator : _bucketRotators) {
                if (bucketRotator.getSupportedEngineType().equals(engType)) {
                    return bucketRotator.getRotationInterval();
                }
            }
        }
        return -1;
    }
    
    /**
     * For each rotator, store 0 first rotates its partition at the timestamp and then the rotator
     * rotates this manager's data into that store; the order of the two calls is kept for every
     * rotator.
     */
    public void rotateStore(long timestamp) {
        if (_bucketRotators != null) {
            for (BucketRotator bucketRotator : _bucketRotators) {
                Store store = bucketRotator.getStore(0);
                store.rotatePartition(timestamp);
                bucketRotator.rotate(this, store);
            }
        }
    }

    /**
     * Stops each rotator but leaves the list in place, so the rotation interval getters still
     * answer.
     */
    public void stopAutoRotate() {
        if (_bucketRotators != null) {
            for (BucketRotator bucketRotator : _bucketRotators) {
                bucketRotator.stop();
                LogUtil.info(_clazz, "Report store auto rotation/rollup turned off.");
            }
        }
    }

    /**
     * Rolls data from store index fromStore into fromStore + 1, so that index must exist; the
     * target window ends one target interval after ts, e.g. ts 1000 with a target interval of 3600
     * gives 4600.
     */
    public void rollup(int fromStore, long ts) {
        if (_bucketRotators != null) {
            for (BucketRotator bucketRotator : _bucketRotators) {
                ReportStore toStore = bucketRotator.getStore(fromStore + 1);
                bucketRotator.rollup(bucketRotator.getStore(fromStore), toStore, toStore.getInterval(), ts + toStore.getInterval());
            }
        }
    }

    /**
     * Delegates to each rotator; does nothing before rotation starts.
     */
    public void clearStore() {
        if (_bucketRotators != null) {
            for (BucketRotator bucketRotator : _bucketRotators) {
                bucketRotator.clearStore();
            }
        }
    }

    /**
     * Tags every store with the version and, when any configs were recorded, saves them as
     * report_configs-<version>.xml under the reports folder of the data directory named by the
     * environment.
     */
    public void setReportVersion(String version) {
        if (_rotatorParams._stores != null) {
            String reportDir = System.getenv("CISCO_DATA_DIR") + "/reports/";

            for (ReportStore store : _rotatorParams._stores) {
                store.setReportVersion(version);
            }

            if (!_reportConfigs.isEmpty()) {
                XmlReportConfigCatalog catalog = new XmlReportConfigCatalog();
                catalog.reportConfigs = _reportConfigs;
                try {
                    String fname = reportDir + "report_configs-" + version + ".xml";
                    // A failed save is only logged, so the version change on the stores still
                    // stands.
                    XmlReportConfigCatalog.saveReportConfigCatalog(catalog, fname);
                    LogUtil.info(_clazz, "Report configs saved to " + fname);
                } catch (JAXBException e) {
                    // Log and move on.
                    LogUtil.warn(_clazz, "Unable to save report configs", e);
                }
            }
        }
    }

    /**
     * Runs when initialization turns true; builds one TOPN and one flat-data rotator, starts their
     * rotation and then starts recovery on whatever rotators exist.
     */
    public void startRotation() {
        if (_rotatorParams.shouldRotate()) {
        	_bucketRotators = new ArrayList<BucketRotator>();
        	BucketRotator topNRotator = createTopNBucketRotator();
        	BucketRotator flatDataRotator = new FlatDataBucketRotator(this, _rotatorParams);
        	_bucketRotators.add(topNRotator);
        	_bucketRotators.add(flatDataRotator);
        	
        	topNRotator.startRotation();
        	flatDataRotator.startRotation();
        }
        
        // When the params do not ask for rotation the list stays null and no recovery starts
        // either.
        if (_bucketRotators != null) {
            for (BucketRotator bucketRotator : _bucketRotators) {
                bucketRotator.startRecovery();
            }
        }
    }
    
    /**
     * Overridable factory so a subclass can supply its own TOPN rotator while the flat-data
     * rotator stays fixed.
     */
    protected BucketRotator createTopNBucketRotator() {
    	return new TopNBucketRotator(this, _rotatorParams);
    }

    public List<Reservation> getReservations() {
        return _reservations;
    }

    public void setReservations(List<Reservation> reservations) {
        // Replaces the list reference as given; the list is not copied.
        _reservations = reservations;
    }
    
    public int getTopNReportSize()
    {
    	return _rep.getTopNReportSize();
    }
    
    public void setCondition( String condition )
    {
        // Takes effect only at the next call to run, which parses it once.
        mCondition = condition;
    }
    
    public int getAllRecordReportSize()
    {
    	return _rep.getAllRecordReportSize();
    }
    
    protected void addReportEngine(String reportName, TopNReportEngine reportEngine)
    {
        // Replaces any engine already under the name and records no XmlReportConfig, so
        // setReportVersion will not save this report.
        _reportEngines.put(reportName, reportEngine);
        LogUtil.info(_clazz, "Adding new report " + reportName );
    }
    
    public ReportHierarchyTool getReportHierarchyTool() {
        // A new tool is built on each call over the live map, so it reflects engines added or
        // removed since.
        return new ReportHierarchyTool(_reportEngines);
    }

    /**
     * Adds a single-key TOPN report. Bypasses the lossy vs accurate configuration for this report
     * and always uses a lossy report.
     */
    public void addReportEngine(String name, String keyFieldName, Map<String, List<String>> driving)
    {
        // Builds the argument set for a single-key report: no passenger or virtual fields, no
        // licenses, no match fields, and a null description that later defaults to the name.
        ArrayList<String> keys = new ArrayList<String>(1);
        Map<String, List<String>> passenger = new HashMap<String, List<String>>(0);
        Set<String> virtual = new HashSet<String>(0);
        keys.add(keyFieldName);
        Set<GlobalEnums.LicenseType> licenses = new HashSet<GlobalEnums.LicenseType>();
        List<MatchField> matchFields = Collections.emptyList();
        addReportEngine(name, keys, driving, passenger, virtual,
                        Model.ReportConfiguration.Report_type.LOSSY,
                        Model.ReportConfiguration.Engine_type.TOPN,
                        licenses, matchFields, null);
    }

    public void addReportEngine(XmlReportConfig config)
    {
        // Sorts the config's value fields into the four groups the ten-argument overload expects,
        // keyed by their stored type numbers.
        List<String>               keyFields = new ArrayList<String>();
        HashMap<String, List<String>> drivingFields = new HashMap<String, List<String>>();
        HashMap<String, List<String>> passengerFields = new HashMap<String, List<String>>();
        Set<String>                virtualFields = new HashSet<String>();

        for (XmlReportField field : config.valueFields) {
            switch (Model.ReportField.Field_type.valueOf(field.type))
            {
                case KEY:
                    keyFields.add(field.name);
                    break;
                case DRIVING:
                    // Driving and passenger fields keep their operator name lists, one descriptor
                    // per name being made later.
                    drivingFields.put(field.name, field.operators);
                    break;
                case PASSENGER:
                    passengerFields.put(field.name, field.operators);
                    break;
                case VIRTUAL:
                    virtualFields.add(field.name);
                    break;
            }
        }

        // Each stored license number is turned back into a license type; a set removes repeats.
        Set<GlobalEnums.LicenseType> licenses = new HashSet<GlobalEnums.LicenseType>();
        if (config.licenses != null) {
            for (int type : config.licenses) {
                licenses.add(GlobalEnums.LicenseType.valueOf(type));
            }
        }
        
        // Stays null when the config has no match fields; the ten-argument overload then uses an
        // empty list.
        List<MatchField> matchFields = null;
        if (config.matchFields != null) {
            matchFields = new ArrayList<MatchField>(config.matchFields.size());
            for (XmlMatchField xmlMatchField : config.matchFields) {
                // A match field that cannot be parsed or whose type is not supported is logged and
                // dropped, and the report is still built from the rest.
                try {
                    matchFields.add(new MatchField(xmlMatchField));
                } catch (TypeNotSupportedException e) {
                    LogUtil.logException(e);
                } catch (ParseException e) {
                    LogUtil.logException(e);
                }
            }
        }

        // Type and engine numbers are turned back into enum values, reversing the getNumber calls
        // made when configs are recorded.
        addReportEngine(config.name, keyFields, drivingFields, passengerFields, virtualFields,
                Model.ReportConfiguration.Report_type.valueOf(config.type),
                Model.ReportConfiguration.Engine_type.valueOf(config.engineType),
                licenses,
                matchFields,
                config.description);
    }

    /**
     * Overload without match fields or description; the description then defaults to the report
     * name.
     */
    public void addReportEngine(String name, List<String> keyFieldNames, Map<String, List<String>> drivingFields,
                                 Map<String, List<String>> passengerFields,
                                 Set<String> virtualFields,
                                 Model.ReportConfiguration.Report_type reportType,
                                 Model.ReportConfiguration.Engine_type engType,
                                 Set<GlobalEnums.LicenseType> licenseSet)
    {
        List<MatchField> matchFields = Collections.emptyList();
        addReportEngine(name, keyFieldNames, drivingFields, passengerFields, virtualFields, reportType, engType, licenseSet, matchFields, null);
    }

    public void addReportEngine(String name, List<String> keyFieldNames, Map<String, List<String>> drivingFields,
            Map<String, List<String>> passengerFields,
            Set<String> virtualFields,
            Model.ReportConfiguration.Report_type reportType,
            Model.ReportConfiguration.Engine_type engType,
            Set<GlobalEnums.LicenseType> licenseSet,
            List<MatchField> matchFields,
            String description)
    {
        // Accepts null match fields so callers need not supply a list; the engine is given an
        // iterator over whichever list results.
        if (matchFields == null) {
            matchFields = new ArrayList<MatchField>();
        }
        // Mirrors the arguments into an XmlReportConfig so the report can be saved and rebuilt
        // through the XmlReportConfig overload.
        XmlReportConfig config = new XmlReportConfig();
        config.name = name;
        config.type = reportType.getNumber();
        config.engineType = engType.getNumber();
        // A null, empty or blank description falls back to the name, e.g. description "  " with
        // name "top_hosts" is saved as "top_hosts".
        config.description = (description == null || description.trim().isEmpty()) ? name : description;

        // Key and virtual fields are recorded first and driving and passenger fields inside their
        // loops below, so a saved config lists them in that order.
        for (String keyFieldName : keyFieldNames) {
            XmlReportField field = new XmlReportField();
            field.name = keyFieldName;
            field.type = Model.ReportField.Field_type.KEY.getNumber();
            config.valueFields.add(field);
        }
        for (String vFieldName : virtualFields) {
            XmlReportField field = new XmlReportField();
            field.name = vFieldName;
            field.type = Model.ReportField.Field_type.VIRTUAL.getNumber();
            config.valueFields.add(field);
        }
        for (GlobalEnums.LicenseType licType : licenseSet) {
            config.licenses.add(licType.getNumber());
        }
        
        // The record type carries the report name and its virtual fields, filled through the
        // populator passed to the constructor, which may be null.
        ReportRecordType reportRecordType = new ReportRecordType(name, virtualFields, _virtualFieldPopulator);
        
        // Key names not found in the catalog are dropped with a warning, so the key set can be
        // smaller than the names given.
        Set<ItemSetDescriptor.KeyField> keyFields = ItemSetDescriptor.mustOccurFields(getFieldIds(keyFieldNames));
        // For each amplitude field, get the Field Definition and create an ItemDescriptor
        HashMap<Long, List<ItemDescriptor>> valueDescriptors = new HashMap<Long, List<ItemDescriptor>>();
        
        // Driving Fields
        Set<EvFieldDef> drivingFieldDefs = getFieldDefs(drivingFields.keySet());
        // Unknown driving names are skipped by getFieldDefs, so they appear neither in the
        // descriptors nor in the saved config.
        for (EvFieldDef drivingFDef : drivingFieldDefs) {
            XmlReportField field = new XmlReportField();
            field.name = drivingFDef.getName();
            field.type = Model.ReportField.Field_type.DRIVING.getNumber();
            List<ItemDescriptor> itemDescList = new ArrayList<ItemDescriptor>();
            List<String> operators = drivingFields.get(drivingFDef.getName());
            for (String operatorType : operators) {
                field.operators.add(operatorType);
                ItemDescriptor itemDesc;
                // Only ACCURATE reports get accurate driving descriptors; every other report type
                // gets a lossy one using the default error rate from the parameters.
                switch(reportType){
	            	case ACCURATE:
	            		itemDesc = new AccurateItemDescriptor(drivingFDef.getId(), true, FieldOperatorFactory.getOperator(operatorType));
	            		break;
	            	default:
	            		itemDesc = new LossyItemDescriptor(drivingFDef.getId(), _rep.getDefaultErrorRate(), FieldOperatorFactory.getOperator(operatorType));
                }
                itemDescList.add(itemDesc);
            }
            // Descriptors are keyed by field id; a field listed as both driving and passenger ends
            // up with only the passenger list, since that put comes later.
            valueDescriptors.put(new Long(drivingFDef.getId()), itemDescList);
            config.valueFields.add(field);
        }
        
        // Passenger Fields
        Set<EvFieldDef> passengerFieldDefs = getFieldDefs(passengerFields.keySet());
        for (EvFieldDef passengerFDef : passengerFieldDefs) {
            XmlReportField field = new XmlReportField();
            field.name = passengerFDef.getName();
            field.type = Model.ReportField.Field_type.PASSENGER.getNumber();
            List<ItemDescriptor> itemDescList = new ArrayList<ItemDescriptor>();
            List<String> operators = passengerFields.get(passengerFDef.getName());
            for (String operatorType : operators) {
                field.operators.add(operatorType);
                // Passenger descriptors are always accurate and use false where driving ones use
                // true, whatever the report type.
                itemDescList.add(new AccurateItemDescriptor(passengerFDef.getId(), 
                                                           false, 
                                                           FieldOperatorFactory.getOperator(operatorType)));
            }
            valueDescriptors.put(new Long(passengerFDef.getId()), itemDescList);
            config.valueFields.add(field);
        }

        ItemSetDescriptor isd = new ItemSetDescriptor(keyFields, 
                                                      valueDescriptors);

        
        // Putting a name that already exists replaces the engine, while _reportConfigs gains a
        // second entry for that name.
        _reportEngines.put(name, new TopNReportEngine (isd, reportRecordType, 
                 _rep, engType, licenseSet, matchFields.iterator()));
        _reportConfigs.add(config);
        
    }
    
    private Set<Long> getFieldIds( Collection<String> fieldNames )
    {
        // Resolves names to catalog ids; repeated names collapse in the set and unknown names are
        // logged and skipped.
        Set<Long> fieldIds = new HashSet<Long>(fieldNames.size());
        for(String fieldName:fieldNames)
        {
            EvFieldDef def = findFieldDef(fieldName);
            if(def == null)
            {
                //Skip the unknown field and print a message.
                LogUtil.warn(_clazz, "Field name \"" + fieldName +
                                "\" is not found. Please check the Report Configuration.");
                continue;
            }
            fieldIds.add(new Long(def.getId()));
        }
        return fieldIds;
    }
    
    /**
     * The catalog throws for an unknown name; this answers null instead.
     */
    private EvFieldDef findFieldDef(String fieldName)
    {
        try
        {
            // CatalogException for an unknown name is mapped to null, which both lookup helpers
            // treat as skip.
            return CATALOG.getEvFieldDefByName(fieldName);
        }
        catch (CatalogException e)
        {
            return null;
        }
    }

    private Set<EvFieldDef> getFieldDefs( Collection<String> fieldNames )
    {
        // Same skipping rule as getFieldIds, but keeps whole definitions so callers have both name
        // and id.
        Set<EvFieldDef> fieldDefs = new HashSet<EvFieldDef>(fieldNames.size());
        for(String fieldName:fieldNames)
        {
            EvFieldDef def = findFieldDef(fieldName);
            if(def == null)
            {
                //Skip the unknown field and print a message.
                LogUtil.warn(_clazz, "Field name \"" + fieldName +
                                "\" is not found. Please check the Report Configuration.");
                continue;
            }
            fieldDefs.add(def);
        }
        return fieldDefs;
    }

    public Map<String, TopNReportEngine> getReportEngines()
    {
        // A snapshot of the map; later adds or removals do not show in it, though the engines
        // themselves are shared.
        return new HashMap<String, TopNReportEngine>(_reportEngines);
    }

    public TopNReportEngine getReportEngine(String name) {
    	return _reportEngines.get(name);
    }
    
    public boolean isMultiThreaded() {
        // True exactly when the constructor was given a thread count above 1.
        return _eventProcessingThreads != null;
    }
    
    /**
     * Returns the ReportRecordType for the specified report name.
     *
     * @param name
     * @return ReportRecordType
     */
    public ReportRecordType getReportRecordType(String name) {
    	// Null when no engine has that name.
    	TopNReportEngine tnre = _reportEngines.get(name);
    	if (tnre != null) {
    		return tnre.getReportRecordType();
    	}
    	
    	return null;
    }
    
    /**
     * Returns the subset of report engines that match the specified engine type.
     *
     * @param engType
     * @return
     */
    public Map<String, TopNReportEngine> getReportEngines(Model.ReportConfiguration.Engine_type engType) {
    	// Builds a new map of only the engines whose type equals engType; an empty map means none
    	// match.
    	Map<String, TopNReportEngine> engines = new HashMap<String, TopNReportEngine>();
    	
    	for (String repEngName : _reportEngines.keySet()) {
    		TopNReportEngine repEng = _reportEngines.get(repEngName);
    		if (repEng.getEngineType().equals(engType)) {
    			engines.put(repEngName, repEng);
    		}
    	}
    	
    	return engines;
    }
    
    public void removeReportEngine(String reportName) {
    	// Removing an absent name does nothing; the recorded config list is left as it is.
    	_reportEngines.remove(reportName);
    }
    
    public void renameReportEngine(String originalName, String newName) {
    	// Only the map key changes; the engine keeps the record type it was built with.
    	TopNReportEngine reportEngine = _reportEngines.remove(originalName);
    	_reportEngines.put(newName, reportEngine);
    }

    public void run()
    {
        //Start a timer to calculate EPS.
        mEpsTimer = new Timer( true );
        // First EPS run after 100 ms and then every 10 000 ms, the same period CalculateEPS
        // divides by.
        mTimerTask = new CalculateEPS();
        mEpsTimer.schedule(mTimerTask, 100, 10000);
        //Zero out the stats for a new run.
        mStats.setEventCountIn(EvStatistics.Op.SET, 0);
        mStats.setEventCountOut(EvStatistics.Op.SET, 0);
        
        if(mCondition != null)
        {
            // The condition is parsed once per run; later setCondition calls apply only to the
            // next run.
            setConstraints(ConstraintHelper.getFilter(mCondition, false));
        }
        boolean multiThreaded = isMultiThreaded();
        while(!stop)
        {
            try
            {
            	// Bumped on every pass, including passes where no event arrives, so a rising value
            	// shows the loop is alive rather than that events flow.
            	_progressIndicator.getAndIncrement();
                // A null event means nothing was read on this pass, and the loop goes round again.
                Event eObj = getEvent();
                if(null != eObj)
                {
                    // An event rejected by the constraints lowers the in-count by one and is not
                    // processed.
                    if(getConstraints()!=null && !getConstraints().match(eObj) )
                    {
                        mStats.setEventCountIn( EvStatistics.Op.ADD, -1);
                        continue;
                    }
                    
                    // Process the record -- BEGIN
                    if(multiThreaded) {
                        // Blocks until a worker takes the record, so the reader never runs ahead
                        // of the workers.
                        enqueueEvent(eObj);
                    } else {
                        // Send the record to each report engine for processing
                        processEvent(eObj);
                    }
                    // Process the record -- END
                }
            }
            catch(InterruptedException e)
            {
                // Interruptions and other exceptions are logged and the loop carries on; only the
                // stop flag ends it.
                LogUtil.info(_clazz, "Interruption received in ReportEngineManager");
            }
            catch(Exception ex)
            {
                LogUtil.error(_clazz, "Exception caught in run method", ex);
            }
        }
        if(multiThreaded) {
            // Wakes workers blocked in take so they can see stop and exit.
            _eventProcessingThreads.interrupt();
        }
        // The EPS timer stops only after the loop ends, so rates are reported for the whole run.
        mEpsTimer.cancel();
        mEpsTimer = null;
       LogUtil.info(_clazz, "ReportEngineManager shutting down");
    }
    
    public void processEvent(QueryRecord record) {
        // Records not meant for reports skip the engines but still raise the out-count below, so
        // the count covers every event handled.
        if(record.includeInReports()) {
            LogUtil.trace(_clazz, "processEvent - starts, record=",record,null);
            // The read lock allows many workers here together, but waits while swapRecords holds
            // the write lock.
            _reportProcessingRWLock.readLock().lock();
            try {
                // Each engine sees the record in turn; an exception from one engine leaves the
                // later engines unvisited for that record.
                for (TopNReportEngine reportEngine : _reportEngines.values()) {
                    reportEngine.processRecord(record);
                }
            } finally {
                _reportProcessingRWLock.readLock().unlock();
            }
        }
        mStats.setEventCountOut( EvStatistics.Op.ADD, 1 );
    }

    /**
     * The read loop passes an Event, which binds to the inherited processEvent(T) rather than to
     * processEvent(QueryRecord); this hands it to the report engines.
     */
    @Override
    public void processEvent(Event event) {
        // Every Event reaching here is treated as a QueryRecord, so the event type must implement
        // it.
        processEvent((QueryRecord) event);
    }
    
    public void enqueueEvent(QueryRecord record) {
        // Retries the put until it succeeds, so an interruption never drops a record; only meant
        // for multi-threaded mode, where the queue exists.
        while(true) {
            try {
                _eventQueue.put(record);
                return;
            } catch(InterruptedException ie) {
                LogUtil.info(_clazz, "Ingoring interruption while trying to enqueue an event");
            }
        }
    }

    public void swapRecords(Model.ReportConfiguration.Engine_type engType)
    {
        // Taking the write lock waits for every in-flight processEvent to finish and holds off new
        // ones, so each record lands wholly before or wholly after the swap.
        _reportProcessingRWLock.writeLock().lock();
        try {
            for (TopNReportEngine reportEngine : _reportEngines.values()) {
                // Only engines of the given type swap; the others keep processing their current
                // records once the lock is released.
                if (reportEngine.getEngineType().equals(engType)) {
                    reportEngine.swapRecords();
                }
            }
        } finally {
            _reportProcessingRWLock.writeLock().unlock();
        }
    }
    
    public void enforceReportLicenses(Map<Long, Map<GlobalEnums.LicenseType, Boolean>> devLicMap) {
        // With no engines yet there is nothing to enforce, so the call returns without touching
        // license state.
        if(_reportEngines.isEmpty()) {
            // Report engines have not been configured.. so, this is too early to enforce any
            // licenses
            LogUtil.info(_clazz, "License enforcement skipped because report engines are not configured yet");
            return;
        }
        
        // For each report engine
        for(TopNReportEngine reportEngine: _reportEngines.values()) {
            Set<GlobalEnums.LicenseType> myLic = reportEngine.getEnforcedLicenses();
            // Engines that require no licenses are left alone, keeping their licensed device set
            // as it was.
            if (myLic.isEmpty()) {
            	continue;
            }
            HashSet<Long> filterDevices = new HashSet<Long>();
            Set<Long> licensedDevices = new HashSet<Long>();
            
            // For each deviceId in the licensing map
            for (Long deviceId : devLicMap.keySet()) {
                // Get the license map for the deviceId
                Map<GlobalEnums.LicenseType, Boolean> licMap = devLicMap.get(deviceId);
                // Check if for each license required by the report, the device has the license
                for(GlobalEnums.LicenseType requiredLicType: myLic ) {
                    // If license not present
                    if(!licMap.keySet().contains(requiredLicType) || !licMap.get(requiredLicType)) {
                        // Filter out this device and break
                        LogUtil.debug(_clazz, "deviceId " + deviceId + " will lose access to " +
                                reportEngine.getReportRecordType().getName());
                        // A device is filtered out when any required license is missing or mapped
                        // to false, e.g. requiring A and B with A true and B false filters the
                        // device.
                        filterDevices.add(deviceId);
                        break;
                    }
                } // for each required license
                // Devices that passed every required license join the new licensed set.
                if(!filterDevices.contains(deviceId)) {
                    // The deviceId satisfies all the license requirements.. so include the device in the 
                    // licensed set
                    LogUtil.debug(_clazz, "deviceId " + deviceId + " will gain access to " +
                            reportEngine.getReportRecordType().getName());
                    licensedDevices.add(deviceId);
                }
            } // for each deviceId in the license map
            
            // Compare the licensedDevices map to the old copy to log and discover any devices
            // for which the report gains/loses access
            Set<Long> currLicensedDevices = reportEngine.getLicensedDevices();
            // Devices already licensed keep access unless filtered this time, so a device absent
            // from devLicMap stays licensed; e.g. current {1,2} with only device 1 failing gives
            // {2} plus any newly passing devices.
            for(Long licensedId: currLicensedDevices) {
                // if the licensedId was not filtered.. then there is no change for this one.. it 
                // is still licensed
                if(!filterDevices.contains(licensedId)) {
                    LogUtil.debug(_clazz, "deviceId " + licensedId + " will retain access to " +
                            reportEngine.getReportRecordType().getName());
                    licensedDevices.add(licensedId);
                }
            }
            // Finally set the licensed device map for the report engine
            reportEngine.setLicensedDevices(licensedDevices);
            // The new set is logged device by device after it replaces the engine's old one.
            for(Long licensedDevice: licensedDevices) {
                LogUtil.info(_clazz, "Enabling ReportEngine " + 
                        reportEngine.getReportRecordType().getName() + " for licensed device " + 
                        licensedDevice);
            }
            
            if(EvSystemProps.smxMode == EvSystemProps.SmxMode.FALCON_UNMANAGED) {
                // In unmanaged mode an engine with no licensed devices is paused, and one with at
                // least one licensed device is told not to pause.
                reportEngine.pauseRecordProcessing(licensedDevices.isEmpty());
            }
        } // for each report engine
    }

    private ArrayList<HashMap<String,String>> flattenTopNReport(TopNReportEngine tnre)
    {
        ArrayList<HashMap<String,String>> results = new ArrayList<HashMap<String,String>>();

        // Asks for the configured top-N size with both flags false and turns each record into its
        // displayable string map.
        Collection<ReportRecord> er= tnre.getTopN(_rep.getTopNReportSize(), false, false);
        for(ReportRecord tne:er)
        {
        	results.add(tne.asDisplayableRec());
        }
        return results;
    }
    
    public TopNReportEngine getTopNReportEngine(String reportName) {
    	return _reportEngines.get(reportName);
    }
    
    
    /**
     * Performs an immediate query of the reports specified by 'reportName' (if reportName is null or empty all the reports)
     * @param reportName
     * @return
     */
    public HashMap<String, ArrayList<HashMap<String,String>>> getTopN(String reportName)
    {
        HashMap<String, ArrayList<HashMap<String,String>>> end_result = new HashMap<String, ArrayList<HashMap<String,String>>>();
        
        Set<String> reports;
        // A null or empty name selects every report; a named report that does not exist gives no
        // entry rather than an error.
        if(reportName != null && !reportName.equals(""))
        {
        	reports = new HashSet<String>();
        	reports.add(reportName);
        }
        else
        {
        	// The live key set of the concurrent map; iterating it tolerates engines being added
        	// or removed meanwhile.
        	reports = _reportEngines.keySet();
        }
        
        for( String rn: reports)
        {
            TopNReportEngine reportEngine = _reportEngines.get(rn);
            
            if(reportEngine != null)
            {
                // Each report is flattened separately, so results across reports come from
                // slightly different moments.
                ArrayList<HashMap<String,String>> results = flattenTopNReport(reportEngine);
                end_result.put(rn, results);
            }
        }

        return end_result;
    }

    /**
     * For each non-top-level TOPN report, collects the result keys collected under that
     * report's key fields and stores them as the report's alumni set.
     */
    public void updateMultiKeyAlumni(HashMap<Long,Map<PagenateQuery.SortByField,Map<QueryField, Integer> >> resultKeys)
    {
        // Only non-top-level reports are updated; top-level reports keep their alumni sets
        // unchanged.
        ReportHierarchyTool rT = getReportHierarchyTool();
        List<String> children = rT.getAllNonTopLevelReports();
        for(String child:children)
        {
            TopNReportEngine me = _reportEngines.get(child);
            // Engines of any type other than TOPN are skipped.
            if(! me.getEngineType().equals(Model.ReportConfiguration.Engine_type.TOPN))
            {
                continue;
            }
            Set<QueryField> alumniKeys = new HashSet<QueryField>();
            // resultKeys is keyed by field id, so key names are resolved to ids first; unknown
            // names drop out with a warning.
            Set<Long> keyIds = getFieldIds(me.getKeyFieldNames());
            for(Long keyId:keyIds)
            {
                if(resultKeys.get(keyId)==null)
                {
                    continue; //Does not exist in the collected results (as a key)
                }
                // Collects the query fields from every sort-by map under each key id into one set.
                for(Map<QueryField, Integer> value:resultKeys.get(keyId).values())
                {
                    Set<QueryField> alumKey = value.keySet();
                    if(alumKey == null)
                    {
                        continue;
                    }
                    alumniKeys.addAll(alumKey);
                }
            }
            // Replaces the engine's alumni set, so keys missing from this result are dropped
            // rather than merged.
            me.setAlumniSet( alumniKeys);
            LogUtil.debug(_clazz, child + " Alumni Key set size=" + me.getAlumniSet().size());
        }
    }
    
    /**
     * Updates the _reportInitialized field to represent the state of the 
     * report engine. By default, the field is set to false.
     * 
     * Rotation is started when the field changes to true.
     * 
     * @param reportInitialized Set to true to indicate the node is initialized.
     */
    public void setReportInitialized(boolean reportInitialized) {
    	// Only a change acts: setting true twice starts rotation once, while setting false and
    	// then true again starts it a second time.
    	if (reportInitialized != _reportInitialized) {
    		_reportInitialized = reportInitialized;
    		if (_reportInitialized) {
    			startRotation();
    		}
    	}
    }

    /**
     * @return True if the report engines have been initialized.
     */
    public boolean isReportInitialized() {
    	// Read without locking; the field is volatile so the latest write is seen.
    	return _reportInitialized;
    }
    
    /**
     * @return True since we can intelligently monitor progress.
     */
    public boolean supportsProgressMonitoring() {
        return true;
    }
    
    /**
     * @return progress indicator.
     */
    public long getProgressIndicator() {
        // Read by callers watching the read loop; it rises on every pass of run, whether or not an
        // event arrived.
        return _progressIndicator.get();
    }
    
    
    
    
    /*****************************************************
     * Calculate the exact EPS at which events are coming in.
     *****************************************************/
    class CalculateEPS extends TimerTask
    {
        /**
         * Total event count seen at the previous timer run, from which the next interval's
         * increase is measured.
         */
        long mLastTotalCount = 0;
        long mLastHighCount = 0;
        private int mEps;
        
        public void run()
        {
            // Events per second over the 10 000 ms period, truncated by integer division; e.g. a
            // rise from 5 000 to 25 000 gives 20 000 * 1000 / 10000 = 2000.
            long totalCount  = getEvCount();
            //Average events/second over the 10000ms timer period
            mEps = (int)(((totalCount - mLastTotalCount)*1000)/10000);
            
            setEvEps( mEps );
            
            // Stored after publishing so the next run measures only its own interval.
            mLastTotalCount = totalCount;
        }//run
        
        /*******************************************
         * Get the EPS.
         *******************************************/
        public int getEps()
        {
            return mEps;
        }//getEps
    }
    
    
    /*****************************************************************
     * this class checks space for the event store that backs reporting.
     *****************************************************************/
    class CheckReportingSpace extends TimerTask
    {
        /**
         * Shadows the outer class name field so log lines from this task carry the inner class
         * name.
         */
        private String _clazz = CheckReportingSpace.class.getName();

        /**
         * Frees space by the larger of two shortfalls: free disk below the minimum to keep, and
         * store consumption above its allowance.
         */
        public void run() {
            try {
                LogUtil.info(_clazz, "Checking space for all report stores");
                // Without stores there is nothing to measure or purge.
                if (_rotatorParams._stores != null)
                {
                    //Get the current space available in the primary partition of the store.
                    long freeSpaceAvailable = _rotatorParams._stores.get(0).getFreeSpaceInPartitionInMB();
                    
                    //Flush out any stuff in the cleanup directory.
                    long totalExpiredMB = 0;
                    // Expired subdirectories are removed first and their size counted as freed,
                    // which can shrink or cancel the purge below.
                    for(Store store : _rotatorParams._stores) {
                        totalExpiredMB+=store.removeExpiredSubdirectories();
                    }
                    
                    //If some stuff expired add that to our current free space.
                    freeSpaceAvailable+=totalExpiredMB;
                    
                    //Get the min free space to keep.
                    long minFreeSpace = _rotatorParams._stores.get(0).getMinimumFreeSpaceToKeepInMB();
                    // The free-space shortfall is the minimum to keep less free space, e.g.
                    // minimum 2000 MB with 1500 MB free gives 500 MB to purge; a negative value
                    // means no shortfall.
                    LogUtil.info(_clazz, "Report stores freeSpaceInPartition =" + freeSpaceAvailable + " MB" + 
                                             " minimumFreeSpaceToKeep =" + minFreeSpace + " MB");
                    //If we need to trash some stuff, take it out of the space needing to free up.
                    long spaceNeedPurgeForMinFreeSpace =  minFreeSpace - freeSpaceAvailable;
                    
                    //Check for space used vs space allocated.
                    long spaceAllowed = 0;
                    // Allowance and consumption are summed over all stores, so the check is
                    // against the total, not per store.
                    long spaceConsumed = 0;
                    for(Store store : _rotatorParams._stores) {
                        spaceAllowed+=store.getAllowedSpaceInMB();
                        spaceConsumed+=store.getCurrentStoreSpaceConsumption();
                    }
                    LogUtil.info(_clazz, "Report stores spaceUsed=" + spaceConsumed + " MB" + " spaceAllowed=" + spaceAllowed + " MB");
                    long spaceNeedPurgeForMaxSpaceAllowed = spaceConsumed - spaceAllowed;

                    // The larger shortfall wins, e.g. 500 against -100 purges 500 MB; nothing is
                    // purged unless it is positive.
                    long spaceNeedPurge = Math.max(spaceNeedPurgeForMinFreeSpace, spaceNeedPurgeForMaxSpaceAllowed);
                    if (spaceNeedPurge > 0)
                    {
                        LogUtil.info(_clazz, "report store - need to purge");
                        purgeReports(spaceNeedPurge);
                    }
                }
            } catch (Exception ex) {
                // Catching everything keeps the task from throwing, since an uncaught exception in
                // a java.util.Timer task cancels the timer and all later checks.
                LogUtil.error(_clazz, "Exception caught in run method", ex);
            }
        }
        
        
        /**
         * Purges whole day directories in ascending string order of day name across all stores
         * until the requested space is freed or none remain.
         */
        private void purgeReports(long spacePurge)
        {
                TreeMap<String, DailyStore> sortedDailyFolders = new TreeMap<String, DailyStore>();

                int index = 0;
                for (Store store : _rotatorParams._stores)
                {
                    List<String> dayDirectories = store.getDates(false);
                    for (String dayDirectory : dayDirectories)
                    {
                        // The store index suffix keeps the same day in different stores apart,
                        // e.g. day d in stores 0 and 2 becomes keys "d 0" and "d 2".
                        sortedDailyFolders.put(dayDirectory + " " + index, new DailyStore(dayDirectory, store));
                    }
                    index++;
                }

                // freeUpDiskSpace returns the space still to free, so the loop stops once that
                // reaches zero or below, or when the days run out.
                while (spacePurge > 0 && sortedDailyFolders.size() > 0)
                {
                    // pollFirstEntry removes the lowest key, so each day is purged at most once
                    // per call.
                    Map.Entry<String, DailyStore> entry = sortedDailyFolders.pollFirstEntry();
                    DailyStore dailyStore = entry.getValue();
                    
                    ArrayList<String> days = new ArrayList<String>();
                    days.add(dailyStore.day_dir);
                    LogUtil.info(_clazz, "report store - purge " + entry.getKey());
                    spacePurge = dailyStore.store.freeUpDiskSpace(spacePurge, days);
                    LogUtil.info(_clazz, "report space still need to purge " + spacePurge);
                }
        }
    }

    /**
     * Pairs a day directory name with the store holding it, so the purge loop knows which store to
     * ask.
     */
    public static class DailyStore
    {
        public DailyStore(String day_dir, Store store)
        {
            this.day_dir = day_dir;
            this.store = store;
        }
        
        public String day_dir;
        public Store store;
    }

    public void setStop()
    {
        // Timers are cancelled first so no EPS or space task runs during shutdown; the space
        // checker comes from the constructor and is not started again.
        if( null != mTimerTask )
        {
            mTimerTask.cancel();
        }
        if(null != mEpsTimer )
        {
            mEpsTimer.cancel();
        }
        
        if( null != _spaceCheckerTimer) {
            _spaceCheckerTimer.cancel();
        }
        
        if (_bucketRotators != null) {
            // Rotators are stopped before the flag is set; the list may be null when rotation
            // never started.
            for (BucketRotator rotator : _bucketRotators) {
                if (rotator != null) {
                    rotator.stop();
                }
            }
        }
        
        // The read loop sees this on its next pass and then interrupts the workers, so a reader
        // blocked in enqueueEvent or getEvent stops only after that call returns.
        stop = true;
    }
    
    /**
     * @return The child report size from the report engine parameters.
     */
    public int getChildReportSize()
    {
        // Read from the report engine parameters on each call rather than cached.
        return _rep.getChildReportSize();
    }
}
