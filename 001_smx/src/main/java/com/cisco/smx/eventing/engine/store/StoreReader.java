/*
 * Reads events one at a time in a loop on its own thread until the inherited stop flag is set,
 * optionally filters them with a constraint built from the condition string, and hands each result
 * to the store. Alongside the loop, a daemon timer computes events-per-second every 10 seconds
 * from the statistics counters and writes it into the store. The loop and the timer share the
 * statistics object and the store. When the loop ends, the store is shut down and the timer is
 * cancelled.
 */
package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.engine.stats.EvComponentStatistics;
import com.cisco.smx.eventing.engine.stats.EvStatistics;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.fields.constraint.ConstraintHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * 
 * StoreReader class defines properties and extends class EvEventReader.
 *
 */

public class StoreReader extends EvEventReader<Event> {

	private Store mStore = null;
	private static Logger mLogger = LogUtil.getLogger(StoreReader.class
			.getName());
	private String mCondition = null;
	private Timer mEpsTimer;
	private Event mLastEvent = null;
	/**
	 * Zero in this field or the next means no baseline yet for the periodic rate log; the first
	 * event whose id is a multiple of 100000 only sets the baseline.
	 */
	private long mRateEventID = 0;
	private long mRateTimestamp = 0;
	private CalculateEPS mTimerTask = null;	
	/**
	 * Incremented once per loop pass whether or not an event arrived, so it shows the loop is
	 * still turning even when the input is idle.
	 */
	private AtomicLong mProgressIndicator = new AtomicLong();

    /**
     * @param name
     * @param store
     * @param condition
     */
    public StoreReader(String name, Store store, String condition) {
        super(name);
        mStore = store;
        mCondition = condition;
    }

    /**
     * Called repeatedly from run(); exceptions are logged rather than thrown so a single bad event
     * does not end the loop.
     */
    protected void processEvent() {
        try {
            Event currentEvent = getEvent();
            if (currentEvent != null) {

                if (mLogger.isLoggable(LogUtil.TRACE)) {
                    mLogger.log(LogUtil.TRACE, "Processing event: " + currentEvent);
                }                
                 // For duplicate/out-of-seq event detection...
                if ( (mLastEvent != null) && ((currentEvent.getId() - mLastEvent.getId()) > 1) )
                {
                    // Reached only when the id advances by more than one, e.g. from 5 to 7; ids
                    // that repeat or go down do not log here.
                    String mssg = "Detected out of seq event !!! CurrEvId=" + currentEvent.getId() + " PrevEvId=" + mLastEvent.getId();
                    mLogger.log(LogUtil.ERROR, mssg);
                }
                // Recorded before filtering, so the gap check compares consecutive events read,
                // not consecutive events kept.
                mLastEvent = currentEvent;
                // Now filter if needed
                if (getConstraints() != null) {
                    if (!getConstraints().match(currentEvent)) {
                        currentEvent = null;
                    }
                }
            }
            // Example: baseline id 100000, now id 200000 and 9999 ms later gives timeDelta 10000
            // (the +1 keeps it above zero) and a rate of 100000*1000/10000 = 10000 per second.
            if ((currentEvent != null) && ((currentEvent.getId() % 100000) == 0)) {
                if (mRateEventID != 0 && mRateTimestamp != 0) {
                    long eventDelta = currentEvent.getId() - mRateEventID;
                    long timeDelta = System.currentTimeMillis() - mRateTimestamp + 1;
                    long rate = (eventDelta * 1000) / (timeDelta);
                    mRateEventID = currentEvent.getId();
                    mRateTimestamp = System.currentTimeMillis();
                    if (mLogger.isLoggable(LogUtil.INFO)) {
                        mLogger.log(LogUtil.INFO, "Current store rate: " + rate
                                + " Current event ID: " + currentEvent.getId());
                    }
                } else {
                    mRateEventID = currentEvent.getId();
                    mRateTimestamp = System.currentTimeMillis();
                }
            }
            // Also called with null when no event was read or the filter rejected it.
            mStore.processQueryRecord(currentEvent);

            if (currentEvent != null) {
                // Only a normalized severity of exactly 8 counts toward the high-priority total
                // that CalculateEPS reads.
                if (currentEvent.getNormalizedSeverity() == 8) {
                    ((EvComponentStatistics) getStatistics(EvComponentStatistics.class)).setEventHighPriority(EvStatistics.Op.ADD,
                            (long) 1);
                }
                ((EvComponentStatistics) getStatistics(EvComponentStatistics.class)).setEventCountOut(EvStatistics.Op.ADD, (long) 1);
            }
        } catch (InterruptedException e) {
            mLogger.log(LogUtil.ERROR, "Interrupt received in StoreReader: " + e.getMessage());
        } catch (Exception ex) {
            LogUtil.logException(mLogger, ex);
        }
    }
    
    @Override
    public boolean supportsProgressMonitoring()
    {
        return true;
    }
    
    @Override
    public long getProgressIndicator()
    {
        return mProgressIndicator.get();
    }
    
    @Override
    public void run() {
        if (mLogger.isLoggable(LogUtil.INFO)) {
            mLogger.log(LogUtil.INFO, "Starting Store Reader Thread");
        }

        // Initialize clock to calculate the EPS...
        ((EvComponentStatistics) getStatistics(EvComponentStatistics.class)).setEventHighPriority(EvStatistics.Op.SET, (long) 0);
        ((EvComponentStatistics) getStatistics(EvComponentStatistics.class)).setEventCountIn(EvStatistics.Op.SET, (long) 0);
        ((EvComponentStatistics) getStatistics(EvComponentStatistics.class)).setEventCountOut(EvStatistics.Op.SET, (long) 0);
        // Daemon timer, so it does not keep the JVM alive; first run after 100 ms, then every
        // 10000 ms, which is the window CalculateEPS divides by.
        mEpsTimer = new Timer(true);
        mTimerTask = new CalculateEPS();
        mEpsTimer.schedule(mTimerTask, 100, 10000);
        // create a filter
        if (mCondition != null) {
            // The filter is built once here, before the loop, and processEvent reads it through
            // getConstraints().
            setConstraints(ConstraintHelper.getFilter(mCondition, false));
        }
        // Main event loop
        while (!stop) {
            mProgressIndicator.getAndIncrement();
            processEvent();
        }
        // Shutdown happens only after the loop exits, so no event is handed to the store
        // afterwards from this thread.
        mStore.shutdown();
        mEpsTimer.cancel();
        mEpsTimer = null;
        if (mLogger.isLoggable(LogUtil.INFO)) {
            mLogger.log(LogUtil.INFO, "StoreReader stopped.");
        }
    }

    public long getEps() {
        // Null until run() creates the task, so 0 is returned before the reader starts.
        if (mTimerTask != null) {
            return mTimerTask.getEps();
        }
        return 0;
    }

    public Store getStore() {
        return mStore;
    }

    class CalculateEPS extends TimerTask {

        long mLastTotalCount = 0; // last total event count
        long mLastHighCount = 0; // last high priority event count
        private int mEps;

        @Override
        public void run() {

            // Calculate EPS for this period of 10 seconds
            long totalCount = getEvCount();
            long highCount = ((EvComponentStatistics) getStatistics(EvComponentStatistics.class)).getEventHighPriority();

            // count over 10 sec so multiple result by millisecond and divide by muliple seconds.
            mEps = (int) (((totalCount - mLastTotalCount) * 1000L) / 10000L);
            // Rates are deltas over the 10 second window, e.g. 2500 new events gives
            // 2500*1000/10000 = 250 per second; the last counts are then saved as the next
            // baseline.
            int epsHigh = (int) (((highCount - mLastHighCount) * 1000L) / 10000L);

            setEvEps(mEps);
            mLastTotalCount = totalCount;
            mLastHighCount = highCount;

            // write EPS to current partition
            try {
                // A failure while writing is logged and does not cancel the timer, so the next
                // period still runs.
                if (mStore != null) {
                    mStore.writeEPS(System.currentTimeMillis(), mEps, epsHigh);
                }
            } catch (Exception e) {
                mLogger.log(LogUtil.ERROR, "Failed while writing eps.", e);
            }
        }

        public int getEps() {
            return mEps;
        }
    }
}
