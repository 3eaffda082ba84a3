package com.cisco.smx.reporting.store;

import com.cisco.smx.common.util.SystemCommand;
import com.cisco.smx.eventing.engine.store.Partition;
import com.cisco.smx.eventing.engine.store.Store;
import com.cisco.smx.eventing.event.QueryRecord;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * A Store whose rotated partitions also carry the report version as a property.
 */
public class ReportStore extends Store {
    public static String REPORT_VERSION_PROP_NAME = "report_version";
    // property names for report completion marker
    public static final String PROP_KEY_REPORT_COMPLETED = "reportCompleted";
    public static final String PROP_VALUE_REPORT_COMPLETED = "true";

    private long _interval;
    private String _reportVersion;

    public ReportStore(String name, String location, SystemCommand sc,
                        boolean dataCompress, QueryRecord.Type objectType,
                        Vector<Long> rotationList, Vector<Long> offsetList, boolean selfSpaceChecking) {
    	super(name, location, sc, dataCompress, objectType, rotationList,
				offsetList, selfSpaceChecking, false, false, false);
	}

    public long getInterval() {
        return _interval;
    }

    public void setInterval(long interval) {
    	_interval = interval;
    }

    public String getReportVersion() {
         return _reportVersion;
     }

    public void setReportVersion(String version) {
    	_reportVersion = version;
    }

    @Override
    public synchronized void rotatePartition(long ts) {
    	super.rotatePartition(ts);
    	// Must run after super.rotatePartition so the property is set on the new writer, not the
    	// old one. If creating the writer failed, there is none to set it on.
    	if (_curWriter != null)
    		_curWriter.setProperty(REPORT_VERSION_PROP_NAME, _reportVersion);
    }

    // the time range is ignored; delegates to the day-based lookup
	public List<Partition> getPartitionInADay(String day, Properties includeProps, long startTime, long endTime) {
		// startTime and endTime are not used; all partitions of the day matching includeProps are
		// returned.
		return getPartitionInADay(day, includeProps);
	}
}
