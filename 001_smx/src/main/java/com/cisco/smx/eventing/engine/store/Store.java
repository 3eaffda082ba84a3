package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.CompressionType;
import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.SystemCommand;
import com.cisco.smx.common.util.Util;
import com.cisco.smx.device.DeviceUtils;
import com.cisco.smx.eventing.engine.util.EvSystemProps;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.utils.MaxSizeHashMap;
import com.cisco.smx.systemevent.SystemEventHandler;
import com.cisco.smx.systemevent.SystemEventTypeEnum;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/*
 * Store is a rotational group of Partitions to handle a stream of
 * query records, Events or Conditions.
 */
public class Store {
    private static final String DAY_DIR_FORMAT = "yyyy-MM-dd";

    private long _processedCount = 0;
    private long _commitedCount = 0;
    private long _currCommittedRec = 0;
    private long _lastCommitTime = System.currentTimeMillis();
    protected PartitionWriter _curWriter = null;
    private SystemCommand _sc;
    protected PartitionQuarantine _pQuarantine;
    // Partition rotation based on time
    private PartitionTimeRotator _partitionTimeRotator = null;
    static String _clazz = Store.class.getName();
    static Logger _logger = LogUtil.getLogger(_clazz);

    // store name
    private String _name = null;

    private boolean _multiThreadIndexing = false;
    protected MaxSizeHashMap<String, List<String>> _dayToTimeNamesMap =
            new MaxSizeHashMap<String, List<String>>(100);

    public void setDayToTimeNamesMapMaxSize(int maxSize) {
        _dayToTimeNamesMap.setMaxSize(maxSize);
    }

    /**
     * Clear the cache entry for a specific day.
     * 
     * @param day
     */
    protected void updateCacheForDay(String day) {
        _dayToTimeNamesMap.remove(day);
    }

    /**
     * POSSIBLE OVERKILL: Currently just clears the cache entry for a day. May merely want to add the new partition directory name
     * into the existing cache entry
     * 
     * @param day
     * @param partitionDirName
     */
    protected void updateCacheForPartition(String day, String partitionDirName) {
        _dayToTimeNamesMap.remove(day);
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    private QueryRecord.Type _objectType = null; // the store object type, event
                                                 // or condition

    public final static Pattern DAILY_DIRECTORY_NAME_PATTERN = Pattern
            .compile("\\d\\d\\d\\d-\\d\\d-\\d\\d");
    /**
     * The optional "-edevN" or "-sdevN" suffix marks partitions that were brought in from backlog
     * archives.
     */
    public final static Pattern TIME_DIRECTORY_NAME_PATTERN = Pattern
            .compile("\\d\\d-\\d\\d-\\d\\d(-[es]dev\\d+)?");

    private Long _startEventID = null;
    private Long _endEventID = null;
    private long _earliestEventReceivedTime = 0L;
    private long _latestEventReceivedTime = 0L;
    public static final long COMMIT_INTERVAL = 100000L;
    public static final int EPS_INTERVAL = 10000;
    public static final String EPS_FILE_NAME = "eps";
    private String _location = "./data";
    // by default the record limit per partition is 10 million
    private long _partitionRecLimit = 10000000L;

    private int _diskSpacePercentageToUse = 75;
    private long minimumFreeSpaceToKeepInMB = 2048;
    private long _retentionDays = -1;
    private boolean _dataCompress = false;
    private long _commitDelayMilliSecs = 0;
    private boolean _autoCreatePartition = true;
    private boolean _isBacklogStore = false; // Is this store for
                                             // disconnected/'backlog' events
    private int _backlogStoreTransferPriority = 0; // If this is a backlog
                                                   // store, determine the order

    // of backlog relative to others
    private boolean _isForSystemEventsOnly = false;

    // Thread-local Lucene context shared by all stores.
    public static final LuceneThreadLocalContext luceneContext = new LuceneThreadLocalContext();

    public long getCommitDelayMilliSecs() {
        return _commitDelayMilliSecs;
    }

    public long getCommitDelaySecs() {
        return _commitDelayMilliSecs / 1000;
    }

    public void setCommitDelayMilliSecs(long commitDelayMilliSecs) {
        this._commitDelayMilliSecs = commitDelayMilliSecs;
    }

    public void setCommitDelaySecs(long secs) {
        _commitDelayMilliSecs = secs * 1000;
    }

    public int getDiskSpacePercentageToUse() {
        return _diskSpacePercentageToUse;
    }

    public void setDiskSpacePercentageToUse(int diskSpacePercentageToUse) {
        this._diskSpacePercentageToUse = diskSpacePercentageToUse;
    }

    public long getMinimumFreeSpaceToKeepInMB() {
        return minimumFreeSpaceToKeepInMB;
    }

    public void setMinimumFreeSpaceToKeepInMB(long minimumFreeSpaceToKeepInMB) {
        this.minimumFreeSpaceToKeepInMB = minimumFreeSpaceToKeepInMB;
    }

    public long getAllowedSpaceInMB() {
        File f = new File(getLocation());
        // For example, a 100 GB disk at 75% allows 76800 MB. The percentage is applied to the
        // disk's total size, not to its free space.
        return (long) (f.getTotalSpace() * (_diskSpacePercentageToUse / 100.0)) / BYTES_PER_MEGABYTE;
    }

    public long getFreeSpaceInPartitionInMB() {
        File f = new File(getLocation());

        // free space that the application can use
        return f.getUsableSpace() / BYTES_PER_MEGABYTE;
    }

    public boolean isDataCompress() {
        return _dataCompress;
    }

    public void setDataCompress(boolean dataCompress) {
        this._dataCompress = dataCompress;
    }

    public void setRetentionDays(long retentionDays) {
        this._retentionDays = retentionDays;
    }

    public long getRetentionDays() {
        return _retentionDays;
    }

    public void setDataCompress(String dataCompress) {
        this._dataCompress = Boolean.valueOf(dataCompress);
    }

    /**
     * @return true if store's data consists of disconnected/'backlog' events
     */
    public boolean isBacklogStore() {
        return _isBacklogStore;
    }

    private void setLocation(String location) {
        this._location = location;
    }

    public void setPartitionRecLimit(long partitionRecLimit) {
        this._partitionRecLimit = partitionRecLimit;
    }

    public void setPartitionRecLimit(String partitionRecLimit) {
        this._partitionRecLimit = Long.parseLong(partitionRecLimit);
    }

    public void setObjectType(QueryRecord.Type type) {
        this._objectType = type;
    }

    public QueryRecord.Type getObjectType() {
        return _objectType;
    }

    public int getBacklogStoreTransferPriority() {
        return _backlogStoreTransferPriority;
    }

    public void setBacklogStoreTransferPriority(int value) {
        _backlogStoreTransferPriority = value;
    }

    public boolean isForSystemEventsOnly() {
        return _isForSystemEventsOnly;
    }

    public void setForSystemEventsOnly(boolean isForSystemEventsOnly) {
        _isForSystemEventsOnly = isForSystemEventsOnly;

        /*
         * If a partition writer exists, update the writer immediately. Otherwise, the partition writer will be updated on its
         * creation.
         */
        synchronized (this) {
            if (_curWriter != null) {
                _curWriter.setProperty("systemEventsOnly",
                                       Boolean.toString(_isForSystemEventsOnly));
            }
        }
    }

    /**
     * Create an eventStore.
     * 
     * @param location
     *            if location is null use the default location
     * @param sc
     *            SystemCommand
     * @param dataCompress
     *            boolean
     * @param objectType
     *            QueryRecord.Type
     * @param rotationList
     *            Vector of Longs
     * @param offsetList
     *            Vector of Longs
     * @param selfSpaceChecking
     *            boolean
     * @param multiThreadIndexing
     *            boolean
     * @param isBacklogStore
     *            boolean
     */
    public Store(String name, String location, SystemCommand sc,
                 boolean dataCompress, QueryRecord.Type objectType,
                 Vector<Long> rotationList, Vector<Long> offsetList,
                 boolean selfSpaceChecking, boolean multiThreadIndexing,
                 boolean isBacklogStore) {
        this(name, location, sc, dataCompress, objectType, rotationList,
             offsetList, selfSpaceChecking, multiThreadIndexing, true,
             isBacklogStore);
    }

    protected Store(String name, String location, SystemCommand sc,
                    boolean dataCompress, QueryRecord.Type objectType,
                    Vector<Long> rotationList, Vector<Long> offsetList,
                    boolean selfSpaceChecking, boolean multiThreadIndexing,
                    boolean createPartition, boolean isBacklogStore) {
        this._sc = sc;
        this._name = name;
        this._autoCreatePartition = createPartition;
        this._rotationList = rotationList;
        this._offsetList = offsetList;
        this._multiThreadIndexing = multiThreadIndexing;
        this._isBacklogStore = isBacklogStore;
        
        if (location != null) {
            setLocation(location);
        }

        setDataCompress(dataCompress);
        setObjectType(objectType);
        try {
            _pQuarantine = new PartitionQuarantine(this);
            _pQuarantine.start();
            if (selfSpaceChecking) {
                _spaceCheckTask = new CheckSpace(this);
                // The first space check runs after 2 minutes, then every 10 minutes. The first
                // backlog archive also runs after 2 minutes, then every 5 minutes.
                _backgroundTaskTimer.schedule(_spaceCheckTask, 2 * 60 * 1000, 10 * 60 * 1000);
            }
            // The first partition is created before the rotator starts, so that the rotator always
            // has a writer to roll.
            if (createPartition) {
                rotatePartition(System.currentTimeMillis());
            }
            if (rotationList != null && rotationList.size() > 0) {
                try {
                    _partitionTimeRotator = new PartitionTimeRotator(this,
                                                                     rotationList,
                                                                     offsetList);
                    _partitionTimeRotator.startRotation();
                    _timeShiftChecker = new TimeShiftChecker();
                    _timeShiftCheckThread = new Thread(_timeShiftChecker);
                    _timeShiftCheckThread.start();
                } catch (PartitionTimeRotator.RotationException ex) {
                    _logger.severe("Partition: " + name +
                                           " Error starting partition rotation: " +
                                           ex.getMessage());
                }
            }
            if (_isBacklogStore) {
            	_backlogArchiverTask = new BacklogArchiverTask(this);
            	_backgroundTaskTimer.schedule(_backlogArchiverTask, 2 * 60 * 1000, 5 * 60 * 1000);
            }
        } catch (Exception e) {
            _logger.severe("Could not create store");
            LogUtil.logException(_logger, e);
        }
    }

    /*
     * return the record limit per partition
     */
    public long getPartitionRecLimit() {
        return _partitionRecLimit;
    }

    public SystemCommand getSystemCommand() {
        return _sc;
    }

    public String getLocation() {
        return _location;
    }

    public Long getStartEventID() {
        return _startEventID;
    }

    public Long getEndEventID() {
        return _endEventID;
    }

    public Long getEarliestEventReceivedTime() {
        // Zero means that no received time was seen in the current partition, so it is reported as
        // null.
        return _earliestEventReceivedTime == 0L ? null
                : _earliestEventReceivedTime;
    }

    public Long getLatestEventReceivedTime() {
        return _latestEventReceivedTime == 0L ? null
                : _latestEventReceivedTime;
    }

    /**
     * Get current partition full path.
     * 
     * @return String, or null if no current partition (rare condition)
     */
    public String getFullPath() {
        if (_curWriter == null) {
            return null;
        }
        return _curWriter.getFullPath();
    }

    /**
     * Get date of oldest partition.
     * 
     * @return Date
     */
    public Date getOldestDate() {
        List<String> dateStringList = getDates(false);
        for (String dateString : dateStringList) {
            try {
                return Util.getDateFromString(dateString, DAY_DIR_FORMAT);
            } catch (ParseException e) {
                _logger.warning("Unable to create date from "+'"'+dateString+'"'+" in store "+_name);
            }
        }
        return new Date();
    }

    /**
     * Return a list of existing dates of partitions.
     * 
     * @param showPendingDelete
     *            - whether or not to return directories pending delete (ie: probably don't show them)
     * @return list with the most recent at the end of the list
     */
    public List<String> getDates(boolean showPendingDelete) {
        File file = new File(getLocation());
        // Any name that contains a yyyy-MM-dd run is accepted, because find() is used rather than
        // matches(). Sorting the names as strings puts them in date order.
        String[] dates = file.list(new FilenameFilter() {
            public boolean accept(File file, String name) {
                return DAILY_DIRECTORY_NAME_PATTERN.matcher(name).find();
            }
        });

        if (dates == null || dates.length == 0) {
            return new ArrayList<String>(0);
        }

        /* Filter out any dates that are pending deletion */
        ArrayList<String> ret = new ArrayList<String>(dates.length);
        for (String date : dates) {
            // Days queued in the quarantine for deletion are hidden unless the caller asks for
            // them, so queries and purges ignore data that is already going away.
            if (showPendingDelete || !_pQuarantine.isDateInDeletion(date)) {
                ret.add(date);
            }
        }
        Collections.sort(ret);

        return ret;
    }

    public List<String> getDates(long startTime, long endTime) {

        ArrayList<String> ret = new ArrayList<String>();

        // An inverted range gives an empty list rather than looping, because the loop below would
        // never reach the start date.
        if (startTime > endTime) {
            LogUtil.warn(_clazz,
                         "startTime is after endTime in call to Store.getDates(long startTime, long endTime)");
            return ret;
        }

        Calendar currentEnd = Calendar.getInstance();
        currentEnd.setTimeInMillis(endTime);
        String strStartDate = Util.getDateFromTimestamp(startTime);
        String strDate = "";

        // This walks back one day at a time, from the end date to the start date, and stops after
        // the day whose name equals the start date. The result is then reversed so it runs oldest
        // to newest. Only days with an existing directory that is not being deleted are kept.
        do {
            strDate = Util.getDateFromTimestamp(currentEnd.getTimeInMillis());
            File dateDir = new File(getLocation(), strDate);
            // If the directory exists and is not pending delete add it to the results
            if (dateDir.exists() &&
                    dateDir.isDirectory() &&
                    !_pQuarantine.isDateInDeletion(dateDir.getName())) {
                ret.add(strDate);
            }
            // A calendar day back, not 24 hours, so a 23- or 25-hour day is neither skipped nor
            // listed twice.
            currentEnd.add(Calendar.DAY_OF_MONTH, -1);
        } while (!strDate.equals(strStartDate));

        Collections.reverse(ret);
        return ret;
    }

    /**
     * Write EPS information to a flat file (eps).
     * 
     * @param timestamp
     * @param total
     * @param high
     */
    public synchronized void writeEPS(long timestamp, int total, int high) {
        try {
            if (_curWriter != null) {
                _curWriter.writeEPS(timestamp, total, high);
            } else {
                if (_logger.isLoggable(Level.FINEST)) {
                    _logger.finest("Unable to write EPS no partition writer total: " +
                                           total + " high: " + high);
                }
            }
        } catch (IOException e) {
            _logger.severe("Error writing to eps file: " + e.getMessage());
        }
    }

    // get the average total and high priority event counts per sample.
    // the interval param passed in must be a multiple of 10000 ms
    /**
     * Get the Events Per Second (EPS).
     * 
     * @param startTime
     * @param endTime
     * @param interval
     * @param backwardTimeOrder
     * @return long[][]
     */
    public long[][] getEPS(long startTime, long endTime, int interval,
                           boolean backwardTimeOrder) {
        int totalSample;
        if (startTime >= endTime || interval <= 0) {
            return null;
        }
        // The interval has to be a whole multiple of the 10000 ms EPS sampling step, so that every
        // bucket holds a whole number of samples.
        if (interval % EPS_INTERVAL != 0) {
            return null;
        }

        // This rounds up so that a partial last window still gets a bucket. For example, a span of
        // 25000 ms with a 10000 ms interval gives 3 buckets.
        totalSample = (int) ((endTime - startTime) / interval);
        if ((endTime - startTime) % interval > 0) {
            totalSample += 1;
        }
        long[][] data = new long[totalSample][3];

        // Make sure each sample has a zero
        for (long[] sample : data) {
            Arrays.fill(sample, 0);
        }
        List<Partition> plist;

        List<Partition> partitions = new LinkedList<Partition>();
        List<String> dates = getDates(startTime, endTime);
        for (int i = 0; i < dates.size(); i++) {
            plist = getPartitionInADay(dates.get(i));
            partitions.addAll(plist);
        }
        if (partitions.size() == 0) {
            return data;
        }

        long curTime, timeStamp;
        int epsCountHigh, epsCountTotal, index;
        int countedDataSample;

        // The buckets are right-closed windows of "interval" ms. The first one covers (startTime,
        // startTime+interval], and each bucket is labelled with its end time. EPS samples are read
        // in the order partitions are listed, oldest day first, so that bucket indexes only ever
        // move forward.
        curTime = startTime + interval;
        epsCountTotal = 0;
        epsCountHigh = 0;
        index = 0;
        countedDataSample = 0;

        for (Partition p : partitions) {
            List<Partition.EPS> values = p.loadEPS();
            if (values == null) {
                continue;
            }
            for (Partition.EPS e : values) {
                timeStamp = e._timestamp;
                if (timeStamp < startTime) {
                    continue;
                }

                // A sample inside the current bucket is added to running sums. Each bucket stores
                // the average per sample (the sum divided by the sample count), not the sum
                // itself.
                if (timeStamp <= curTime) {
                    epsCountHigh += e._highPriorityEPS;
                    epsCountTotal += e._totalEPS;
                    countedDataSample++;
                } else if (timeStamp <= endTime) {
                    // need new output
                    if (epsCountTotal > 0) {
                        data[index][0] = curTime;
                        data[index][1] = epsCountTotal / countedDataSample;
                        data[index][2] = epsCountHigh / countedDataSample;
                        epsCountTotal = 0;
                    }
                    epsCountHigh = 0;
                    countedDataSample = 0;
                    // This steps past empty buckets until the sample's bucket is reached, giving
                    // each skipped bucket its end timestamp so that none is left with a zero time.
                    while (timeStamp > curTime) {
                        data[index][0] = curTime;
                        curTime += interval;
                        index++;
                    }
                    epsCountHigh += e._highPriorityEPS;
                    epsCountTotal += e._totalEPS;
                    countedDataSample++;
                } else {
                    if (epsCountTotal > 0) {
                        data[index][0] = curTime;
                        data[index][1] = epsCountTotal / countedDataSample;
                        data[index][2] = epsCountHigh / countedDataSample;
                        epsCountHigh = 0;
                        epsCountTotal = 0;
                        countedDataSample = 0;
                    }
                    break;
                }
            }
        }
        if (epsCountTotal > 0) {
            data[index][0] = curTime;
            data[index][1] = epsCountTotal / countedDataSample;
            data[index][2] = epsCountHigh / countedDataSample;
            index++;
            curTime += interval;
        }
        // just in case, each one at least has a timestamp
        for (; index < totalSample; index++) {
            data[index][0] = curTime;
            curTime += interval;
        }

        long[][] ret = new long[totalSample][3];
        // This reverses the rows so that the newest bucket comes first. The row arrays are shared
        // with "data", not copied.
        if (backwardTimeOrder) {
            for (int i = totalSample - 1; i >= 0; i--) {
                ret[totalSample - i - 1] = data[i];
            }
            return ret;
        } else {
            return data;
        }
    }

    /*
     * get store space consumption in Megabytes.
     */
    public long getCurrentStoreSpaceConsumption() {
        return _sc.getSpace(getLocation());
    }

    /**
     * Frees up a certain amount of disk space.
     * 
     * @param spaceToFreeInMB
     *            in megabytes
     * @param dayDirectories
     * @return the amount still to be freed: > 0 if the amount was not freed up, 0 if exact amount was freed up and < 0 if more
     *          was deleted than requested to be deleted.
     */
    public long freeUpDiskSpace(long spaceToFreeInMB,
                                List<String> dayDirectories) {
        File dateDir;
        File storeLocation = new File(getLocation());
        String currentDate = Util.getDateFromTimestamp(System.currentTimeMillis());

        // Days are processed in the order given. Callers pass ascending dates, so the oldest
        // partitions are deleted first, and deletion stops once the requested amount has been
        // freed.
        for (String sDay : dayDirectories) {
            dateDir = new File(storeLocation, sDay);
            if (!dateDir.isDirectory()) {
                continue;
            }

            List<Partition> partitions = getPartitionInADay(sDay);
            if (partitions.size() == 0) {
                // No partitions, remove the empty directory
                if (!sDay.equals(currentDate) && dateDir.list().length == 0) {
                    _logger.warning("Purging empty date directory: " +
                                            dateDir.getPath());
                    _sc.rmDir(dateDir.getPath());
                }
            }

            for (Partition timePartition : partitions) {
                if (spaceToFreeInMB <= 0) {
                    break;
                }

                // we don't delete the current partition.
                if (_curWriter != null && timePartition.getFullPath().equals(_curWriter.getFullPath())) {
                    _logger.info("Cannot purge " +
                                         timePartition.getFullPath() +
                                         " since we're actively writing in this partition");
                    continue;
                }
                _logger.warning("Purging store directory: " +
                                        timePartition.getFullPath());
                // The size is measured before deletion, because the directory is gone (or
                // quarantined) afterwards.
                long partitionSpace = _sc.getSpace(timePartition.getFullPath());

                deletePartition(timePartition);
                
                if (timePartition.isBacklogPartition() && EvSystemProps.smxMode == EvSystemProps.SmxMode.FALCON_MANAGED) {
                	logSystemEventForDeletedBacklogPartition(timePartition);
                }
                
                // The amount subtracted is the size the partition had, whether or not the
                // quarantine has physically removed it yet. As a result, the return value can
                // overstate the space that is actually free right now.
                spaceToFreeInMB -= partitionSpace;
                if (!sDay.equals(currentDate) && dateDir.list().length == 0) {
                    _sc.rmDir(dateDir.getPath());
                }
            }

            // The cached time-directory list for this day is dropped, so the next lookup lists the
            // directory again.
            updateCacheForDay(sDay);

        }
        return spaceToFreeInMB;
    }

    /**
     * Deletes the {@link Partition}.
     * @param timePartition the partition to be deleted
     */
    public void deletePartition(Partition timePartition) {
    	File dateDir = new File(new File(getLocation()), timePartition.getDate());
    	File timeDir = new File(timePartition.getFullPath());
    	// Deletion goes through the quarantine rather than removing the directory directly.
    	// Readers check the quarantine to skip time directories that are pending deletion.
    	_pQuarantine.deleteDate(dateDir, timeDir);
    	updateCacheForPartition(timePartition.getDate(), timeDir.getName());
    }
	
    private void logSystemEventForDeletedBacklogPartition(Partition partitionToBeDeleted) {
		Map<Integer, Object> fields = new TreeMap<Integer, Object>();
		long startTime = 0, endTime = 0;
		String formattedString;
		Properties partitionProperties = partitionToBeDeleted.getProperties();
		
		try {
			// The start time falls back to the partition's creation time when no received time was
			// recorded.
			String timestampString = partitionProperties.getProperty("earliestReceivedTime");
			if (timestampString == null) {
				timestampString = partitionProperties.getProperty("createdAt");
			}
			startTime = Long.parseLong(timestampString);
			formattedString = new Date(startTime).toString();
		} catch(NumberFormatException ex) {
			_logger.info("Invalid 'earliest received time' property value in " + partitionToBeDeleted.getFullPath());
			formattedString = UNKNOWN;
		}
		fields.put(21040, formattedString);
		
		try {
			endTime = Long.parseLong(partitionProperties.getProperty("latestReceivedTime"));
			formattedString = new Date(endTime).toString();
		} catch(NumberFormatException ex) {
			_logger.info("Invalid 'latest received time' property value in " + partitionToBeDeleted.getFullPath());
			formattedString = UNKNOWN;
		}
		fields.put(21041, formattedString);
		
		// No system event is logged when neither time could be parsed, because the event would not
		// say what was dropped.
		if (startTime == 0 && endTime == 0) {
			_logger.info("No system event logged for deletion of " + partitionToBeDeleted.getFullPath());
		} else {
			SystemEventHandler.getInstance().logSysEvent(SystemEventTypeEnum.BACKLOG_EVENTS_DROPPED.getId(), fields);
		}
	}

    public void spaceChecking() {
        // check:
        // 1. minimum free space in partition
        // 2. no more space used than allowed
        File f = new File(getLocation());
        if (!f.exists()) {
            _logger.info("diskSpace check skipped for " + getLocation() +
                    " since it does not exist yet");
            return;
        }

        long freeSpaceInPartition = getFreeSpaceInPartitionInMB();
        
        // The space released by expired days counts as free before the minimum-free check is made,
        // so the retention purge runs first and may make a size purge unnecessary.
        long expiredMB = removeExpiredSubdirectories();
        freeSpaceInPartition += expiredMB;

        String log = _name + "  freeSpaceInPartition =" + freeSpaceInPartition +
                " MB minimumFreeSpaceToKeep =" +
                getMinimumFreeSpaceToKeepInMB() + " MB";

        _logger.info(log);
        // Two limits are checked one after the other: a minimum of free disk space, and a maximum
        // share of the total disk for this store. Each limit triggers its own oldest-first purge.
        if (freeSpaceInPartition < getMinimumFreeSpaceToKeepInMB()) {
            List<String> dayDirectories = getDates(false);

            long purgeAmount = getMinimumFreeSpaceToKeepInMB() -
                    freeSpaceInPartition;

            _logger.warning(log);
            _logger.warning(_name + " minimumFeeSpace exceeded. Trying to free up= " +
                                    purgeAmount + "MB of space");

            freeUpDiskSpace(purgeAmount, dayDirectories);
        }

        long spaceUsed = getCurrentStoreSpaceConsumption();
        long spaceAllowed = getAllowedSpaceInMB();
        log = _name + " spaceUsed=" + spaceUsed + " MB spaceAllowed=" +
                spaceAllowed + " MB";

        _logger.info(log);
        if (spaceUsed > spaceAllowed) {
            List<String> dayDirectories = getDates(false);

            long purgeAmount = spaceUsed - spaceAllowed;

            _logger.warning(log);
            _logger.warning(_name + " spaceAllowed exceeded Trying to free up= " +
                                    purgeAmount + "MB of space");
            freeUpDiskSpace(purgeAmount, dayDirectories);
        }
    }

    /**
     * Get all the partitions under a day directory.
     * 
     * @param day
     *            String
     * @return List of Partition
     */
    public List<Partition> getPartitionInADay(String day) {
    	return getPartitionInADay(day, null);
    }
    
    /**
     * Get the partitions in a day directory that match the included properties.
     * 
     * @param day - date string in std store directory name format
     * @param includeProps equality values for property name/value. Null or empty map is equivalent to unspecified (pass on all partitions)
     * @return List of partitions that match the include properties property filter
     */
    public List<Partition> getPartitionInADay(String day, Properties includeProps) {
        if (LogUtil.isLoggable(_clazz, Level.FINE)) {
            LogUtil.debug(_clazz,
                          "getPartitionInADay - Starts, day=" + day);
        }

        List<Partition> ret = new LinkedList<Partition>();
        String[] timeDirectories = getTimeDirectoryNamesInADay(day);
        if (timeDirectories == null || timeDirectories.length == 0) {
            return ret;
        }
        if (LogUtil.isLoggable(_clazz, Level.FINE)) {
            LogUtil.debug(_clazz,
                          "getPartitionInADay - day=" + day +
                                  ", number of timeDirectories=" +
                                  timeDirectories.length);
        }
        Partition p;
        File dayDirectory =
                new File(getLocation() + File.separator + day);
        for (String timeDirectory : timeDirectories) {
            File timeDirectoryFile =
                    new File(dayDirectory, timeDirectory);
            if (Partition.isPartition(getLocation(), day, timeDirectory)
                    && !_pQuarantine.isTimeDirPendingDeletion(timeDirectoryFile)) {
                p = new Partition(getLocation(), day, timeDirectory);
                Properties props = p.getProperties();
                // Partitions whose field catalog version is above the supported maximum are left
                // out of every day listing.
                if (!isSupportedPartition(p, props)) {
                    continue;
                }
                //compare include props, if given, and if partition has prop specified.
                if (includeProps != null && includeProps.size() > 0) {
                	if (props == null) {
                		continue;
                	}
                	boolean skipIt=false;
                	if (props.containsKey("filteredByProp")
                	&& Boolean.parseBoolean(props.getProperty("filteredByProp"))) {
                    	for (Map.Entry<?,?> property: includeProps.entrySet()) {
                    		String key = (String)property.getKey();
                    		String val = (String)property.getValue();
                    		if (!props.containsKey(key)) {
                    			skipIt=true;
                    			break;
                    		}
                    		if (!val.equalsIgnoreCase(props.getProperty(key))) {
                    			skipIt=true;
                    			break;
                    		}
                    	}
                    	if (skipIt) {
                    		continue;
                    	}
                	}
                }
                ret.add(p);
            }
        }
        if (LogUtil.isLoggable(_clazz, Level.FINE)) {
            LogUtil.debug(_clazz,
                          "getPartitionInADay - day=" + day +
                                  ", number of returned partitions=" +
                                  ret.size());
        }
        return ret;
    }

    /**
     * Get all the time directory names under a day directory.
     * 
     * @param day
     *            String
     * @return String[] time directory names, or a zero-length array if there
     *         are no time directories for the day. Time directories are sorted
     *         in ascending order; ie, oldest time directories are first.
     */
    protected String[] getTimeDirectoryNamesInADay(String day) {
        List<String> dirNames;

        // Cached lists are returned as a fresh array, so callers cannot change the cache. Any
        // change to a day's directories must call updateCacheForDay or updateCacheForPartition, or
        // stale names are returned.
        dirNames = _dayToTimeNamesMap.get(day);
        if (dirNames != null) {
            return dirNames.toArray(new String[dirNames.size()]);
        }

        File dayDirectory =
                new File(getLocation() + File.separator + day);
        String[] timeDirectories =
                dayDirectory.list(new FilenameFilter() {
                    public boolean accept(File file, String name) {
                        return TIME_DIRECTORY_NAME_PATTERN.matcher(name)
                                .find();
                    }
                });
        dirNames = new ArrayList<String>();
        if (timeDirectories != null && timeDirectories.length > 0) {
            for (String timeDir : timeDirectories) {
                if (Partition.isPartition(getLocation(), day, timeDir)) {
                    dirNames.add(timeDir);
                }
            }
            Collections.sort(dirNames);
        }
        // Days with no time directories are cached as an empty list too, so a missing day is not
        // listed again on every lookup.
        _dayToTimeNamesMap.put(day, dirNames);
        return dirNames.toArray(new String[dirNames.size()]);
    }

    /**
     * If the current partition has reached its record limit then roll over
     * to a new partition.
     */
    private void checkPartitionSize(long ts) {
        if (_curWriter != null && _curWriter.isReachLimit()) {
            rotatePartition(ts);
        }
    }

    // If system time is reset then create a new partition now
    // since the partition will be identified by the current date
    public void resetPartition() {
        // This will-
        // // Cancel time rotation timer
        // // Roll the old partition
        // // Restart time rotation timer to rotate partition based on new system
        // time automatically

        if (_partitionTimeRotator != null) {
            _logger.info("Stopping partition time rotator timer");
            _partitionTimeRotator.stop();

            _logger.info("Rotating current partition");
            long crntTimeInMillis = System.currentTimeMillis();
            rotatePartition(crntTimeInMillis);

            try {
                _partitionTimeRotator = new PartitionTimeRotator(this,
                                                                 _rotationList,
                                                                 _offsetList);
            } catch (PartitionTimeRotator.RotationException ex) {
                _logger.severe("Partition: " + _name +
                                       " Error starting partition rotation: " +
                                       ex.getMessage());
            }
            _logger.info("Starting partition time rotator timer");
            _partitionTimeRotator.startRotation();
        }
    }

    /**
     * Closing the old partition writes out the ID and time ranges collected for it, and the ranges
     * are then reset so the next partition starts empty. The method is synchronized with record
     * processing, so no record lands between the close and the new writer.
     */
    public synchronized void rotatePartition(long ts) {
        if (_curWriter != null) {
            _logger.info("Closing partition");
            _curWriter.close();
            closePartition();
            _startEventID = null;
            _endEventID = null;
            _earliestEventReceivedTime = 0L;
            _latestEventReceivedTime = 0L;

        }
        _curWriter = createWriter(ts);
    }

    /*
     * Commit data to file if time delay is up or there was a system time change
     */
    private void checkElapsedTimeAndCommit() {
        long crntTimeInMilliSeconds = System.currentTimeMillis();

        // A commit is triggered once the commit delay has passed. It is also triggered if the
        // clock has moved back by more than the time-shift threshold since the last commit;
        // without that, a backward clock jump would hold off commits until the clock caught up.
        if ((_curWriter != null) &&
                (crntTimeInMilliSeconds > (_lastCommitTime + _commitDelayMilliSecs) ||
                (_lastCommitTime - crntTimeInMilliSeconds) > TIME_SHIFT_THRESHOLD)) {
            commit();
        }
    }

    public void commit() {
        commit(null);
    }

    public void commit(Properties props) {
        if (_curWriter != null) {
            if (props != null) {
                _curWriter.setProperties(props);
            }
            // This only commits when records have been added since the last commit. A failed
            // commit is still counted as committed, so the same records do not retry the commit by
            // themselves.
            if (_commitedCount < _processedCount) {
                _commitedCount = _processedCount;
                try {
                    _curWriter.commit();
                    _lastCommitTime = System.currentTimeMillis();
                } catch (IOException e) {
                    LogUtil.logException(_logger, e);
                }
            }
        }
    }
    /**
     * Clears the store of all partitions.
     */
    public synchronized void clearStore() {
    	// Close the current writer on the store
        if (_curWriter != null) {
            _logger.info("Closing partition");
            _curWriter.close();
            _curWriter = null;
        }
        
        _logger.info("Removing all partitions in store " + getLocation());
        // The writer is closed before the directory is removed, so no open files are left pointing
        // into the deleted tree.
        getSystemCommand().rmDir(getLocation());
        
        // If this store automatically creates a new partition at startup, 
        // rotate a new partition now
        if (_autoCreatePartition) {
        	rotatePartition(System.currentTimeMillis());
        }        
    }

    /**
     * The background threads are only stopped here when a writer exists.
     */
    public synchronized void shutdown() {
        if (_curWriter != null) {
            _logger.info("Closing partition");
            _curWriter.close();
            stop();
            closePartition();
        }

    }

    /*
     * Stops the background threads and tasks operating on the store
     */
    public void stop() {
    	/*  Signal to quarantine thread to stop */
    	_pQuarantine.setStop();
    	
    	// Shutdown time shift detection
        _logger.info("Marking flag for timeshift check thread to indicate shutdown");
        if (_timeShiftChecker != null) {
        	_timeShiftChecker.stopChecks();
        }
        if (_timeShiftCheckThread != null) {
        	_timeShiftCheckThread.interrupt();
        }
        
        /* Stop the archiving task and timer task for space checking */
        if (_backlogArchiverTask != null) {
        	_backlogArchiverTask.cancel();
        }
        if (_spaceCheckTask != null) {
        	_spaceCheckTask.cancel();
        }
        
        // This keeps retrying the join after an interrupt so that the background threads have
        // really stopped before returning, and then restores the interrupt status for the caller.
        // The quarantine join has no timeout, and the time-shift join waits at most 30 seconds.
        boolean hasJoined = false,isInterrupted=false;
        while (!hasJoined) {
        	try {
        		_pQuarantine.join();
        		if (_timeShiftCheckThread != null) {
        			_timeShiftCheckThread.join(30000L);
        		}
        		hasJoined = true;
        	} catch (InterruptedException e) {
        		isInterrupted = true;
        	}
        }
        if (isInterrupted) {
        	Thread.currentThread().interrupt();
        }
    }
    
    /** Stops the store and purges its cancelled tasks from the shared background task timer. */
    public void stopStore() {
    	stop();
    	if (_backgroundTaskTimer != null) {
    		_backgroundTaskTimer.purge();
    	}
    }

    /**
     * add new event records to the store.
     * 
     * @param records
     *            Collection
     */
    public synchronized void processQueryRecords(Collection<? extends QueryRecord> records) {
        if (records == null) {
            return;
        }
        _currCommittedRec = 0;
        for (QueryRecord qr : records) {
            processQueryRecord(qr);
        }
        LogUtil.getLogger()
                .finest("Out of " + records.size() + " records received, " +
                                _currCommittedRec +
                                " records are written in the store.");
    }

    /**
     * add new event records to the store.
     * 
     * @param eObject
     *            The event QueryRecord to be added to the Store.
     */
    public synchronized void processQueryRecord(QueryRecord eObject) {
        // check if the commit time elapsed or there was a system time change
        checkElapsedTimeAndCommit();
        if (eObject == null) {
            return;
        }
        // The event ID range and received-time range are updated before the compression check, so
        // a record that is rejected below can still widen the ranges stored when the partition
        // closes.
        processEventProperties(eObject);
        // Be sure that compressed stores are Event only.
        if (eObject.getRecordType() != QueryRecord.Type.EVENT &&
                isDataCompress()) {
            _logger.severe("Compressed store is only supported for EventRecords.");
            return;
        }
        long ts = eObject.getTimestamp();
        // This rotates before the write when the current partition is full, so the record goes
        // into the new partition.
        checkPartitionSize(ts);

        // If creating the writer failed, _curWriter is null at this point and the record is not
        // stored.
        if (_curWriter == null) {
            _logger.severe("No partition writer available, query record not stored");
            return;
        }
        eObject.setPartitionTimestamp(_curWriter.getPartitionTimeStamp());
        try {
            _curWriter.addRecord(eObject);
            _processedCount++;
            _currCommittedRec++;
        } catch (IOException e) {
            _logger.log(Level.SEVERE, "Could not process query record", e);
        }
    }

    /**
     * Perform checks on the storage space.  Scheduled as a background task for stores with self space checking.
     */
    public static class CheckSpace extends TimerTask {
        private final Store _store;
        
        public CheckSpace(Store store) {
        	_store = store;
        }

        @Override
        public void run() {
            try {
                _store.spaceChecking();
            } catch (Exception ex) {
            	String storeName = _store != null ? _store.get_name() : UNKNOWN;
                _logger.log(Level.SEVERE, "Exception in storage space-checking for " + storeName, ex);
            }
        }
    }
    

    private TimerTask _spaceCheckTask = null;
    private TimerTask _backlogArchiverTask = null;
    /** This {@link Timer} is used for the {@link CheckSpace} and {@link BacklogArchiverTask} background tasks. */
    private static final Timer _backgroundTaskTimer = new Timer(true);

    /**
     * Only event stores record ID and time ranges when a partition closes. Condition stores close
     * without them.
     */
    private void closePartition() {
        if (getObjectType() == QueryRecord.Type.EVENT) {
            _curWriter.closePartition(getStartEventID(), getEndEventID(),
                                      getEarliestEventReceivedTime(),
                                      getLatestEventReceivedTime());
        }
    }

    private void processEventProperties(QueryRecord record) {
        if (record == null || getObjectType() != QueryRecord.Type.EVENT) {
            return;
        }

        Event event = (Event) record;
        long eventId = event.getId();
        // The start ID is the first event ID seen, not the smallest one. The end ID is the largest
        // one seen.
        if (_startEventID == null) {
            _startEventID = eventId;
        }
        if (_endEventID == null) {
            _endEventID = eventId;
        } else {
            _endEventID =
                    _endEventID > eventId ? _endEventID : eventId;
        }

        long receivedTime = event.getRecvTime();
        if (receivedTime != 0L) {
            // Zero is the "unset" marker for the earliest time, so the first nonzero received time
            // is always taken. After that, only smaller values replace it. Records with a received
            // time of zero are ignored.
            _earliestEventReceivedTime =
                    (receivedTime >= _earliestEventReceivedTime) &&
                    _earliestEventReceivedTime != 0L ?
                            _earliestEventReceivedTime :
                            receivedTime;
            _latestEventReceivedTime =
                    receivedTime > _latestEventReceivedTime ? receivedTime :
                            _latestEventReceivedTime;
        }
    }

    /*
     * System time change sanity checking
     * This thread checks system elapsed time according to system time
     * every minute with 11 min +- system elapsed time according to system time as tolerance
     * if a shift of more than 11 min is noticed, partition is rolledover
     */
    private Vector<Long> _rotationList = null;
    private Vector<Long> _offsetList = null;
    private TimeShiftChecker _timeShiftChecker = null;
    private Thread _timeShiftCheckThread = null;

    private class TimeShiftChecker implements Runnable {
        private boolean _shutdown = false;

        public TimeShiftChecker() {}

        public void stopChecks() {
            _shutdown = true;
        }

        @Override
        public void run() {
            long crntTimeMilliSecs = 0;
            long expectedMilliSecondsElapsed = ONE_MINUTE_IN_MILLISECONDS;
            long actualMilliSecondsElapsed = 0;
            long earlierSystemTime = 0, currentSystemTime = 0;

            while (true) {
            	if (_shutdown) {
            		 _logger.info("Timeshift Check thread: shutdown requested, exiting run method");
        		return;
    		}
                try {
                    crntTimeMilliSecs = System.currentTimeMillis();

                    earlierSystemTime = crntTimeMilliSecs;

                    // Sleeping for a fixed minute and comparing it with the wall-clock difference
                    // detects system clock changes. An interrupt during the sleep only logs a
                    // message, and the loop then checks the shutdown flag.
                    Thread.sleep(expectedMilliSecondsElapsed);

                    crntTimeMilliSecs = System.currentTimeMillis();
                    currentSystemTime = crntTimeMilliSecs;
                    actualMilliSecondsElapsed =
                            currentSystemTime - earlierSystemTime;

                    // If the elapsed system time differs from the expected
                    // minute by more than the threshold, reset the partition
                    if (actualMilliSecondsElapsed > 0 &&
                            actualMilliSecondsElapsed >
                            TIME_SHIFT_THRESHOLD ||
                            actualMilliSecondsElapsed < 0 &&
                            -actualMilliSecondsElapsed >
                            TIME_SHIFT_THRESHOLD) {
                        _logger.warning(" Expected elapsed time: " +
                                expectedMilliSecondsElapsed +
                                " milli-seconds; " + "\t Actual elapsed time: " +
                                        actualMilliSecondsElapsed +
                                " milli-seconds. ");

                        // Roll over current partition and get new writer
                        _logger.warning(" System time changed significantly, resetting event store partition ");
                        resetPartition();
                    }
                } catch (InterruptedException ie) {
                    _logger.info("Store::TimeShiftChecker " + ie.getMessage()); // Thread interrupted
                } catch (Exception e) {
                    _logger.severe("Store::TimeShiftChecker " + e.getMessage());
                }
            }
        }
    }

    /**
     * Creates a PartitionWriter for a partition.
     * 
     * @param timestamp
     *            long
     */
    protected PartitionWriter createWriter(long timestamp) {
        PartitionWriter p = null;
        // Create new partition - get current date and hour
        String date = Util.getDateFromTimestamp(timestamp);
        String time = Util.getTimeFromTimestamp(timestamp);

        String fullPath =
                getLocation() + File.separator + date + File.separator + time;
        File file = new File(fullPath);
        // An existing directory is reused with a warning. This happens when two rotations fall
        // within the same time-name resolution.
        if (!file.exists()) {
            file.mkdirs();
        } else {
            _logger.warning("try to create partition which has already existed: " +
                                    file);
        }

        // clear the cache for this date, because new partitions have been added
        // to this date.
        updateCacheForDay(date);

        if (_multiThreadIndexing) {
            p = new PartitionMultiThreadWriter(this, date, time, _dataCompress);
        } else {
            p = new PartitionSingleThreadWriter(this, date, time, _dataCompress);
        }

        try {
            p.initialize();
        } catch (IOException ex) {
            LogUtil.fatal(_clazz,
                          "Unable to initialize event store partition writer",
                          ex);
            // On failure, null is returned and _curWriter keeps its previous value.
            return null;
        }

        Properties props = new Properties();
        props.setProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        props.setProperty("date", date);
        props.setProperty("OBJECT_TYPE",
                          Integer.toString(_objectType.getCode()));
        props.setProperty("compressed", Boolean.toString(_dataCompress));
        props.setProperty("partitionMetaData", PartitionMetaDataHandler.getParititionMetaDataJsonStr());
        // New partitions are always marked as taking part in property filtering. The metadata
        // properties set here are what getPartitionInADay compares against.
        props.setProperty("filteredByProp", Boolean.TRUE.toString());
        props.setProperty("isBacklogPartition", Boolean.toString(isBacklogStore()));
        props.setProperty("systemEventsOnly",
                          Boolean.toString(isForSystemEventsOnly()));

        p.setProperties(props);

        _curWriter = p;
        return p;

    }

    static class ExpiryChecker {
        static final String _clazz = ExpiryChecker.class.getName();
        long _startOfToday;
        final long _retentionDays;

        /**
         * Both ends are taken at midnight, so the time of day at which the check runs never
         * changes the result. If the date cannot be rebuilt, the raw current time is used as the
         * cutoff.
         */
        ExpiryChecker(long timeNow, long retentionDays) {
            try {
                _startOfToday =
                        Util.getTimestampFromDate(Util.getDateFromTimestamp(timeNow) +
                                " 00-00-00");
            } catch (ParseException ex) {
                LogUtil.error(_clazz, "", ex);
                _startOfToday = timeNow;
            }
            _retentionDays = retentionDays;
        }

        /**
         * A directory is expired only when its midnight plus the retention period falls before the
         * start of today. With 7 retention days, the directory "2020-01-01" expires once today is
         * "2020-01-09" or later, not on "2020-01-08". A retention of zero or less means nothing
         * ever expires.
         */
        boolean isExpiredDate(String dateString) throws ParseException {
            long directoryDate =
                    Util.getTimestampFromDate(dateString + " 00-00-00");
            if (_retentionDays > 0) {
                long retentionDaysInMilliseconds =
                        _retentionDays * ONE_DAY_IN_MILLISECONDS;
                return directoryDate + retentionDaysInMilliseconds < _startOfToday;
            }
            return false;
        }
    }

    /**
     * Removes all date directories in this store dated more than n days before the current date. n is obtained by
     * calling getRetentionDays().
     * 
     * @return space freed in Megabytes
     */
    public long removeExpiredSubdirectories() {
        // Each expired day is purged with a fixed 4096 MB budget, and the amount freed is worked
        // out from what the budget has left. If a day frees 1000 MB, the call returns 3096 and
        // 1000 is added. Partitions stop being deleted once the budget reaches zero or below, and
        // going past zero can make the count larger than the budget.
        long FOUR_GB_IN_MB = 4096;
        long totalMBFreed = 0;
        if (getRetentionDays() > 0) {
            LogUtil.info(_clazz,
                         "Checking " + get_name() +
                                 " for expired subdirectories. Retention period is " +
                                 getRetentionDays() + " days.");
            List<String> dayDirectories = getDates(false);
            ExpiryChecker expiryChecker =
                    new ExpiryChecker(System.currentTimeMillis(),
                                      getRetentionDays());
            // The dates come back sorted in ascending order, so the first date that has not
            // expired ends the scan. Names that fail to parse are skipped and do not stop the
            // scan.
            for (String directoryDateStr : dayDirectories) {
                boolean shouldDelete = false;
                try {
                    shouldDelete =
                            expiryChecker.isExpiredDate(directoryDateStr);
                } catch (ParseException ex) {
                    LogUtil.debug(_clazz, "In store " + get_name() +
                            ": found unexpected subdirectory named \"" +
                            directoryDateStr + "\"");
                    continue;
                }
                if (shouldDelete) {
                    LogUtil.info(_clazz, "Directory ", directoryDateStr,
                                 " has expired in store ", get_name(), null);
                    List<String> toBeRemoved = new LinkedList<String>();
                    toBeRemoved.add(directoryDateStr);
                    long tmp = freeUpDiskSpace(FOUR_GB_IN_MB, toBeRemoved);
                    totalMBFreed += (FOUR_GB_IN_MB - tmp);
                } else {
                    // Dates are sorted, so no later directory is expired
                    LogUtil.trace(_clazz, "Directory ", directoryDateStr,
                                  " has not expired in store ", get_name(),
                                  null);
                    LogUtil.trace(_clazz,
                                  "Exiting the loop that looks for expired directories in store ",
                                  get_name(), null);
                    return totalMBFreed;
                }
            }
        }
        return totalMBFreed;
    }

    /**
     * A lower number means a higher priority and sorts first.
     */
    public static class StorePriorityComparator implements Comparator<Store> {

        /**
         * Compares {@link Store}s for order of priority according to the
         * value of the {@link Store#getBacklogStoreTransferPriority()} value.
         * Lower values indicate higher priority to allow the highest priority
         * objects to processed first.
         * 
         * @return -1 if <code>store1</code> is higher priority than
         *         <code>store2</code>, 0 if same priority, and 1 if
         *         <code>store2</code> has higher priority
         * 
         */
        @Override
        public int compare(Store store1, Store store2) {
            int priority1 = store1.getBacklogStoreTransferPriority();
            int priority2 = store2.getBacklogStoreTransferPriority();

            if (priority1 < priority2) {
                return -1;
            } else if (priority1 > priority2) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    
    public static final long ONE_MINUTE_IN_MILLISECONDS = 60000L;
	public static final long ONE_DAY_IN_MILLISECONDS = 86400000L;
	public static final long TIME_SHIFT_THRESHOLD = 11 * ONE_MINUTE_IN_MILLISECONDS;
    public static final long BYTES_PER_MEGABYTE = 1048576L;
	static String ARCHIVE_FILENAME_REGEX = "[es]_\\d+_\\d\\d\\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.\\S+";
	public static final Pattern ARCHIVE_FILENAME_PATTERN = Pattern.compile(ARCHIVE_FILENAME_REGEX);
	public final static CompressionType ARCHIVE_FILE_COMPRESSION_TYPE = CompressionType.GZIP;
	static final int MAX_SUPPORTED_FIELD_CATALOG_VERSION = 5;
    static final String UNKNOWN = "<unknown>";

    /* Static methods */
    
    /**
     * Builds a new name for the archived partition based on its time, a designation as an 'e' or 's' store,
     * and the device id.
     * @param t tokenizer of the archive filename
     * @return new name for archived partition including type and device id
     */
    static String buildNameForArchivePartition(BacklogArchiveFilenameTokenizer t) {
    	StringBuilder partitionNameBuilder = new StringBuilder(30);
    	
    	/* Add the time of the partition as the first segment */
    	partitionNameBuilder.append(t.getTime());
    	
    	/* Add the event type */
    	partitionNameBuilder.append('-');
    	partitionNameBuilder.append(t.isSystemEventArchive() ? 's' : 'e');
    	
    	/* Add the device id */
    	partitionNameBuilder.append("dev");
    	partitionNameBuilder.append(t.getDeviceId());
    	
    	return partitionNameBuilder.toString();
	}

	/**
     * Moves the extracted backlog partition directory into the store. Note that no events are actually read and rewritten
     * to the store; the partition is assumed to be valid, with properties files and other information. Does not make any
     * attempt to commit or rotate a partition while transferring the results.
	 * @param directory directory holding the extracted partition
     * @param archiveFilename the name of the archive
     * 
     * @return <code>true</code> on success, and <code>false</code> on failure.
     */
    public boolean integrateBacklogPartition(File directory, String archiveFilename) {
    	/* Build new partition name */
    	BacklogArchiveFilenameTokenizer t = new BacklogArchiveFilenameTokenizer(archiveFilename);
    	String partitionName = buildNameForArchivePartition(t);
    	
    	/* Build the new path */
    	StringBuilder pathNameBuilder = new StringBuilder(100);
    	pathNameBuilder.append(_location);
    	pathNameBuilder.append(File.separatorChar);
    	pathNameBuilder.append(t.getDate()); /* date segment of name */
    	pathNameBuilder.append(File.separatorChar);
    	pathNameBuilder.append(partitionName);
    	String newPath = pathNameBuilder.toString();
    	File newDir = new File(newPath);
    	newDir.getParentFile().mkdirs();

    	/* Report an error if a directory already exists with that name */
    	if (newDir.exists()) { 
    		LogUtil.error(_clazz, "Store directory " + newPath + " unexpectedly already exists");
    	} else if (directory.renameTo(newDir)) {
    		LogUtil.debug(_clazz, "Successfully moved ", directory.getPath(), " to ", newPath, null);
            logSystemEventForIntegratedPartition(new Partition(_location, t.getDate(), partitionName), t.getDeviceId());
    		return true;
    	} else {
    		LogUtil.error(_clazz, "Failed to move " + directory.getPath() + " to " + newPath, null);
    	}
    	
    	return false;
    }
    
    private void logSystemEventForIntegratedPartition(Partition partition, long deviceId) { 
    	SystemEventHandler sysEventHandler = SystemEventHandler.getInstance();
    	Map<Integer, Object> fields = new TreeMap<Integer, Object>();
    	
    	Properties partitionProps = partition.getProperties();
    	String startTimestamp = partitionProps.getProperty("earliestReceivedTime");
    	if (startTimestamp == null) {
    		startTimestamp = partitionProps.getProperty("createdAt");
    	}
    	String endTimestamp = partitionProps.getProperty("latestReceivedTime");
    	
    	String startDateAndTime = UNKNOWN;
		String endDateAndTime = UNKNOWN;
    	
		// Missing or unparsable timestamps are shown as "<unknown>". The event is still logged,
		// unlike the event logged on deletion.
		if (startTimestamp != null) {
			try {
				startDateAndTime = Util.getDateAndTimeFromTimestamp(Long.parseLong(startTimestamp));
			} catch(NumberFormatException ex) {}
		}
		if (endTimestamp != null) {
			try {
				endDateAndTime = Util.getDateAndTimeFromTimestamp(Long.parseLong(endTimestamp));
			} catch(NumberFormatException ex) {}
		}
		
		/* Log System Event regardless of whether a timestamp is present */
    	fields.put(21039, DeviceUtils.getTextDescriptionForDevice(deviceId));
    	fields.put(21040, startDateAndTime);
    	fields.put(21041, endDateAndTime);
    	int systemEventType = partition.isSystemEventOnlyPartition() ? SystemEventTypeEnum.BACKLOG_SYS_EVENTS_INTEGRATED.getId() : 
    														SystemEventTypeEnum.BACKLOG_EVENTS_INTEGRATED.getId();
    	sysEventHandler.logSysEvent(systemEventType, fields);
	}

    /**
     * Verify if we support the contents of this partition.
     * @param partition the partition to check
     * @param partitionProperties the properties of the above
     * @return true if we support the partition's contents; false otherwise
     */
    static boolean isSupportedPartition(Partition partition, Properties partitionProperties) {
    	boolean result = false;
    	Integer fieldCatalogVersion;
    	
    	if (partition != null) {
    		if (partitionProperties == null) {
        		partitionProperties = partition.getProperties();
        	}
        	
        	fieldCatalogVersion = Partition.getFieldCatalogVersion(partitionProperties); 
        	if ((fieldCatalogVersion == null) 
        			&& _logger.isLoggable(Level.FINER)) {
        		_logger.finer("Could not get the field catalog version for partition " + partition.getFullPath());
        	}
        	result = isFieldCatalogVersionSupported(fieldCatalogVersion);
        	if (!result && _logger.isLoggable(Level.FINE)) {
        		_logger.fine("Ignoring partition " + partition.getFullPath() + 
        				" with unsupported field catalog version: " + fieldCatalogVersion);
        	}
    	}
    	return result;
    }

    /**
     * @return true if the input version is supported, or if <code>null</code>, and false otherwise
     */
    public static boolean isFieldCatalogVersionSupported(Integer fieldCatalogVersion) {
    	return (fieldCatalogVersion == null) || (fieldCatalogVersion <= MAX_SUPPORTED_FIELD_CATALOG_VERSION); 
    }
    
    /* Package methods */

    /**
     * @return the current partition writer associated with this store. May be <code>null</code>.
     */
    protected PartitionWriter getCurrentPartitionWriter() {
        return _curWriter;
    }
    
    /**
     * @return the {@link PartitionQuarantine} associated with this store. 
     */
    protected PartitionQuarantine getPartitionQuarantine() {
    	return _pQuarantine;
    }
}
