package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.LogUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class set up a timer to check if partitions
 * need to be rotated.  A new partition will be started
 * at an old partition's period.
 */

public class PartitionTimeRotator extends TimerTask {

    private Store _store = null;
    private Vector<Long> _periodList = null;
    private Vector<Long> _periodOffsetList = null;
    private boolean _started = false;
    private Timer _timer = new Timer();
    private static Logger _logger = LogUtil.getLogger();
    private boolean _stop = false;

    //Convenience periods
    public static final long DAILY = 24*60*60*1000;
    public static final long HOURLY = 60*60*1000;

    class RotationException extends Exception {
	public RotationException(String message) {
	    super(message);
	}
    }

    public PartitionTimeRotator (Store store, Vector<Long> periodList,
				 Vector<Long> periodOffsetList)
	throws RotationException {
	_store = store;
	_periodList = periodList;
	_periodOffsetList = periodOffsetList;
	// A null offset list means offset 0 for every period; a non-null list must be the same length
	// as the period list.
	if (periodOffsetList != null &&
	    (periodOffsetList.size() != periodList.size()))
	    throw new RotationException("Need matching period offset list " +
					"for period list");

	for (int i = 0; i < periodList.size(); i++) {
	    long period = periodList.get(i);
	    Long offset = (long) 0;
	    try {
		if (periodOffsetList != null) {//offset list present
		    offset = periodOffsetList.get(i);
		}
	    }
	    catch (ArrayIndexOutOfBoundsException e) {
		//there is a mismatch in period list size and offset list
		//size, but we will assume offset to be 0 for that
	    }
	    // Each offset must be strictly below its period, so subtracting it moves a rotation back
	    // by less than one whole period.
	    if (offset >= period) {
		throw new RotationException("period offset cannot" +
					    " be greater than period");
	    }
	
	    _logger.info("Partition period: " + period + " offset: " + offset);

	}
    }
    /**
     * Run by the timer, the objective here is to rotate
     * the partition at the cutoff period,
     * and having it sleep the desired time to the next partition.
     */
    @Override
    public void run() {
	
	// After the first scheduled fire, this task loops forever on its own thread, rotating and then
	// sleeping until the next boundary, until stop() is called.
	while (!_stop) {
	    
	    //first rotate the partition, this is sort of priming the pump
	    _store.rotatePartition(System.currentTimeMillis());

	    //now schedule the next run
	    long nextTime =  getNextOffset(System.currentTimeMillis());

	    //we can use sleep for more precision
	    long sleeptime = nextTime - System.currentTimeMillis();
	    //log sleep time etc
	    if (_logger.isLoggable(Level.FINEST)) {
		_logger.finest("Rotating partitions in: " + sleeptime);
	    }
	    try {
		// Thread.sleep throws IllegalArgumentException for a negative sleep time.
		Thread.sleep(sleeptime);
	    } catch (InterruptedException e) {
		_logger.finest("PartitionTimeRotator sleep error");
	    }
	}
	
    }
    
    /**
     * This method is used to stop the Roatator from running
     */
    public void stop() {
	_stop = true;
	_timer.cancel();
    }

    /**
     *  Start rotating partitions on time
     */
    public void startRotation () {
	if (!_started) {
	    _started = scheduleNextRun();
	}
    }
    private boolean scheduleNextRun() {
	long nextTime =  getNextOffset(System.currentTimeMillis());
	// 0 means no periods were configured, and then the rotator never starts.
	if (nextTime != 0) {
	    if (_logger.isLoggable(Level.FINEST)) {
		_logger.finest("Rotating partition next at:" +
			       new Date(nextTime));
	    }
	    _timer.schedule(this, new Date(nextTime));
	    return true;
	}
	return false;
    }
    
    /**
     * Returns the earliest upcoming rotation time across all periods. For example, with an HOURLY
     * period, a 5-minute offset and a time of 10:20, the next rotation is at 10:55.
     */
    public long getNextOffset(long currentTime) {
	long maxTime = 0; // the earliest next rotation time

	for (int i = 0; i < _periodList.size(); i++) {
	    //go through all the period list items
	    long period = _periodList.get(i);
	    long offset = 0;
	    if (_periodOffsetList != null) { // active
		offset = _periodOffsetList.get(i);
	    }
	   
	    
	    //get the number of times since 0 in 1970
	    long timesSinceEpoch = currentTime/period;
	    
	    // Times within the first period after the epoch return a delay (period - currentTime -
	    // offset) rather than an absolute time.
	    if (timesSinceEpoch == 0) {
		//we are less than a single period from 1970
		//therefore we are scheduling on the first period
		long timeTillPeriod = period - currentTime;

		//remove an offset between 0 and period
		timeTillPeriod -= offset;

		//keep the earliest one
		if ((maxTime == 0) || (timeTillPeriod < maxTime)) {
		    maxTime = timeTillPeriod;
		}
	    } else {
		//we are more than one period from 1970
		//therefore we want to schedule on the next period
		long nextInterval = (timesSinceEpoch + 1) * period;
		//remove an offset between 0 and period
		nextInterval -= offset;
		//the offset may put this time behind us, then take the following one
		if (nextInterval <= currentTime) {
		    // When the offset moves the boundary to now or earlier, the rotation shifts to the
		    // following period.
		    nextInterval += period;
		}
		//keep the earliest one
		if ((maxTime == 0) || (nextInterval < maxTime)) {
		    maxTime = nextInterval;
		}
	    }
	}
	// if there are no periods then maxTime is 0
	return maxTime;
    }

}
