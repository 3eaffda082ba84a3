/*
 * Manages real-time event readers attached to the shared device-event buffer, each named by an
 * increasing integer id and run on its own thread. createRealTime registers a new reader with the
 * buffer, evicting the least recently polled reader when the buffer refuses it, then records the
 * reader and its thread in two maps kept in step under the _currentReaders monitor. purgeReader
 * undoes this by detaching, stopping and interrupting the reader and dropping both entries. A
 * reaper thread, started by run and stopped by setStop, periodically purges readers whose events
 * have not been retrieved within the purge time.
 */
package com.cisco.smx.eventing.engine.realtime;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvRunnableComponent;
import com.cisco.smx.eventing.engine.component.EvSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.engine.sharedbuffer.DeviceEventSharedBuffer;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class RealTimeManager extends EvRunnableComponent<Event> {
	
    /**
     * Keys are request ids from getNextId; this map's monitor also guards _currentThreads, so both
     * maps change together.
     */
    private HashMap<Integer, SharedBufferRealTimeReader> _currentReaders = new HashMap<Integer, SharedBufferRealTimeReader>();
    private HashMap<Integer, Thread> _currentThreads = new HashMap<Integer, Thread>();
    /**
     * Pre-incremented in getNextId, so the first id is 1 and 0 never names a reader.
     */
    private int _id = 0;
    private static final String _clazz = RealTimeManager.class.getName();
    private static final Logger _logger = LogUtil.getLogger(_clazz);
    /**
     * Serves both as the idle limit for a reader and as the reaper's sleep interval between scans.
     */
    public int _purgeTimeInMs = 60*1000;
    private RealTimeReaderReaper _reaper = new RealTimeReaderReaper();
    
    protected EvSystem _system = null;
    
    public final static int DEFAULT_REQUEST_SIZE = 20; 
    public final static int DEFAULT_QUEUE_SIZE = 20; 
    public final static int MAX_PURGE_RETRIES = 5;
    
    public class UnableToAllocateReader extends RuntimeException {
    	
        public UnableToAllocateReader(String val) {
            super(val);
        }
    }

    public RealTimeManager(int purgeTimeInMs, EvSystem system) {
        super("realTimeManager");
        _purgeTimeInMs = purgeTimeInMs;
        _system = system;
    }

    /**
     * Simple constructor. Initialized with a default purge time
     * @param system Event system that the manager is associated with
     */
    public RealTimeManager(EvSystem system) {
        super("realTimeManager");
        _system = system;
    }

    /**
     * Synchronized so concurrent callers of createRealTime never receive the same id.
     */
    private synchronized int getNextId() {
        return(++_id);
    }

    public int createRealTime(FieldConstraints constraintList, Integer defaultRequestSize, Integer queueSize) {
        return(createRealTime(constraintList, defaultRequestSize, queueSize, false));
    }

    public int createRealTime(FieldConstraints constraintList, Integer defaultRequestSize, Integer queueSize,
            boolean includeSavedEvent) {
        int requestID = getNextId();
        
        _logger.info("Creating real time reader: "+requestID);
        queueSize = queueSize != null ? queueSize.intValue() : DEFAULT_QUEUE_SIZE;
        defaultRequestSize = defaultRequestSize != null ? defaultRequestSize.intValue() : DEFAULT_REQUEST_SIZE;
        SharedBufferRealTimeReader reader = createSharedBufferRealTimeReader("realTime-"+requestID, defaultRequestSize,
                queueSize, constraintList, includeSavedEvent);
        DeviceEventSharedBuffer buf = getSharedBuffer();
        // With MAX_PURGE_RETRIES of 5 the buffer is asked up to six times, and up to five readers
        // may be evicted before UnableToAllocateReader is thrown.
        int maxRetries = MAX_PURGE_RETRIES;
        int retryCount = 0;
        boolean added;
        while(!(added = buf.addRealTimeReader(reader)) && retryCount != maxRetries) {
            retryCount++;
            _logger.info("Too many readers, trying again : "+retryCount+"/"+maxRetries);
            // Frees a buffer slot by purging the reader with the oldest last retrieval time; with
            // no readers left, nothing is purged.
            _reaper.purgeOldestEntry();
        }
        if ( !added ) {
            // The reader was never recorded or started, so nothing needs undoing, but its id stays
            // consumed.
            throw new UnableToAllocateReader("Could not allocate "+requestID);
        }
        // The thread is started and stored inside the lock so getReader and purgeReader never see
        // the reader without its thread.
        synchronized(_currentReaders) {
            _currentReaders.put(requestID, reader); 
            Thread readerThread = new Thread(reader);
            readerThread.start();
            _currentThreads.put(requestID, readerThread);
        }
        return(requestID);
    }

    /**
     * Method creates the event reader.
     */
    protected SharedBufferRealTimeReader createSharedBufferRealTimeReader(
            String name, Integer defaultRequestSize, Integer queueSize, FieldConstraints constraintList,
            boolean includeSavedEvents) {
        // Overridable factory; createRealTime calls it once per request.
        return(new SharedBufferRealTimeReader(name, defaultRequestSize, queueSize, constraintList));
    }

    public SharedBufferRealTimeReader getReader(int id) {
        synchronized(_currentReaders) {
            return(_currentReaders.get(id));
        }
    }
    
    protected DeviceEventSharedBuffer getSharedBuffer() {
        // Looked up from the system's component registry on each call rather than cached.
        return((DeviceEventSharedBuffer) _system.getComponent(EvSystemComponent.SHARED_BUFFER));
    }

    public boolean purgeReader(int id) {
        synchronized(_currentReaders) {
            if ( _currentReaders.containsKey(id) ) {
                _logger.info("Purging real time reader: "+id);
                SharedBufferRealTimeReader reader = _currentReaders.get(id);
                DeviceEventSharedBuffer buf = getSharedBuffer();
                // The reader is detached before being stopped; the interrupt wakes a blocked read
                // so its loop can see the stop flag.
                buf.unregisterReader(reader);
                _currentReaders.remove(id);
                reader.setStop();
                Thread readerThread = _currentThreads.get(id);
                readerThread.interrupt();
                _currentThreads.remove(id);
                return(true);
            }
            return(false);
        }
    }

    @Override
    public void run() {
        // The reaper is a Thread, so run can start it only once; a second call throws
        // IllegalThreadStateException.
        _reaper.start();
    }

    @Override
    public void setStop() {
        // The interrupt cuts the reaper's sleep short so it exits without waiting a full purge
        // interval.
        _reaper.stopReaper();
    }
    
    public boolean isRunning() {
        return(_reaper.isAlive());
    }
    
    private class RealTimeReaderReaper extends Thread {
        
        private boolean _run = true;
        
        public void stopReaper() {
            _run = false;
            this.interrupt();
        }
        
        /**
         * Called from createRealTime's retry loop; purgeReader takes the same monitor, which Java
         * lets the holding thread reenter.
         */
        public void purgeOldestEntry() {
            synchronized(_currentReaders) {
                long oldestTime = Long.MAX_VALUE;
                int key = 0;
                for(Map.Entry<Integer, SharedBufferRealTimeReader> entry : _currentReaders.entrySet()) {
                    SharedBufferRealTimeReader reader = entry.getValue();
                    long lastRetrieve = reader.getLastEventRetrieveTime();
                    if ( lastRetrieve < oldestTime ) {
                        oldestTime = lastRetrieve;
                        key = entry.getKey();
                    }
                }
                // True only when the map is empty, since every real timestamp is below
                // Long.MAX_VALUE.
                if ( oldestTime == Long.MAX_VALUE ) {
                    return;
                }
                purgeReader(key);
            }
        }
        
        @Override
        public void run() {
            while(_run) {
                synchronized(_currentReaders) {
                    long currentTime = System.currentTimeMillis();
                    // Keys are gathered first because purgeReader removes map entries, which would
                    // throw ConcurrentModificationException mid-iteration.
                    Collection<Integer> toPurge = new ArrayList<Integer>();
                    for(Map.Entry<Integer, SharedBufferRealTimeReader> entry : _currentReaders.entrySet()) {
                        SharedBufferRealTimeReader reader = entry.getValue();
                        long lastRetrieve = reader.getLastEventRetrieveTime();
                        // Example: with the 60000 ms default, a reader last polled at t=0 survives
                        // a scan at t=59 s and is purged at the next scan near t=119 s, so an idle
                        // reader can live almost twice the purge time.
                        if ( currentTime - lastRetrieve > _purgeTimeInMs ) {
                            toPurge.add(entry.getKey());
                        }
                    }
                    for(int key : toPurge ) {
                        purgeReader(key);
                    }
                }
                try {
                    // Sleeps outside the lock so creation and lookups are not blocked between
                    // scans.
                    Thread.sleep(_purgeTimeInMs);
                } catch (InterruptedException e) {
                    // After an interrupt the loop re-checks _run and ends only if stopReaper
                    // cleared it.
                    _logger.warning("Real time reaper terminating");
                }
            }
        }
        
    }

}
