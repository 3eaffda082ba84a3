package com.cisco.smx.eventing.engine.realtime;

import com.cisco.smx.common.util.CircularFifoQueue;
import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.engine.component.EvPort;
import com.cisco.smx.eventing.engine.stats.EvComponentStatistics;
import com.cisco.smx.eventing.engine.stats.EvStatistics;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads events from the shared buffer to support real time events. The reader will copy the incoming 
 * events into an internal buffer and allow for retrieval via the retrieveEvents method. The reader
 * itself will run as a thread and continually listen for events. If the event is received by the reads
 * and the constraint list allows for it through, the event will be added to the buffer.
 */
public class SharedBufferRealTimeReader extends EvEventReader<Event> {

    /**
     * Contains the results from a real time event search
     */
    public static class RealTimeEventData {
        /**
         * timestamp is the retrieval time in epoch ms. totalEPS and hightEPS are events per second
         * counted since the previous retrieval.
         */
        public long timestamp;
        public long totalEPS;
        public long hightEPS;
        public List<Event> events;
    }
    
    private long _lastEventAddTime = 0;
    /**
     * This starts at construction time so the reaper gives a new reader a full purge period before
     * it can be purged.
     */
    private long _lastEventRetrieveTime = System.currentTimeMillis();
    
    /**
     * Used to shutdown the thread in a graceful manner
     */
    private boolean _stop = false;
    
    /**
     * Queue to use when storing events. By default this will be a CircularFIFOQueue
     */
    protected CircularFifoQueue<Event> _queue = null;
    
    private static final String _clazz = SharedBufferRealTimeReader.class.getName();
    private static final Logger _logger = LogUtil.getLogger(_clazz);
    private int _defaultRequestSize = RealTimeManager.DEFAULT_REQUEST_SIZE; 

    /*
     * Variable for tracking Events received per second
     */
    private long _lastTotalCount = 0 ;
    private long _lastHighCount = 0 ;

    /**
     * A null queueSize or defaultRequestSize falls back to the RealTimeManager defaults of 20. The
     * queue is circular, so the oldest events are overwritten once it is full.
     */
    public SharedBufferRealTimeReader(String name, Integer defaultRequestSize, Integer queueSize, 
            FieldConstraints constraintList) {
        this(name);
        setConstraints(constraintList);
        if ( defaultRequestSize != null ) {
            _defaultRequestSize = defaultRequestSize;
        }
        if ( queueSize != null ) {
            _queue = new CircularFifoQueue<Event>(queueSize);
        }
        else {
            _queue = new CircularFifoQueue<Event>(RealTimeManager.DEFAULT_QUEUE_SIZE);
            if ( _logger.isLoggable(Level.FINER) ) {
                _logger.log(Level.FINER, "Creating RT queue with default size: "+_queue.size());
            }
        }
    }

    /**
     * Sets up the reader's single pull input port.
     * @param name Name of the reader
     */
    private SharedBufferRealTimeReader(String name) {
    	super(name);
    	CopyOnWriteArrayList<EvPort<Event>> portList = new CopyOnWriteArrayList<EvPort<Event>>();
        // A single PULL input port on PORT_IN; events are pulled from the shared buffer through
        // getEvent.
        EvPort<Event> inputPort = new EvPort<Event>(this, EvEventReader.Port.PORT_IN.ordinal(), name + "_inputport", EvPort.Type.PULL, EvPort.Direction.IN);
        portList.add(inputPort);
        setPorts(portList);
    }

    @Override
    public void run() {
        Event event = null ;
        try
        {
            EvComponentStatistics reportStats = (EvComponentStatistics) 
                        this.getStatistics(EvComponentStatistics.class);

            // The high priority counter is reset when the thread starts, so EPS deltas begin from
            // 0.
            reportStats.setEventHighPriority(EvStatistics.Op.SET, 0L);
            preloadQueue();
            // The loop exits only when _stop is set. An interrupt or other exception is logged and
            // the loop keeps going, so setStop must come before interrupt.
            while( !_stop ) {
                try {
                    event = getEvent();
                    if ( null != event ) {
                        if ( matchesConstraints(event) ) {
                            _lastEventAddTime = System.currentTimeMillis();
                            _queue.put(event);
                        }
                        // Severity 8 events are counted as high priority whether or not they pass
                        // the constraints, and they are counted even when not queued.
                        if ( event.getNormalizedSeverity() == 8) {
                            ((EvComponentStatistics) this.getStatistics(EvComponentStatistics.class))
                                    .setEventHighPriority(EvStatistics.Op.ADD, 1L);
                        } 
                    }
                }
                catch( InterruptedException ex){
                    if ( _logger.isLoggable(Level.FINE) ) {
                        _logger.log(Level.FINE, "Reader Stopping from Interrupt: "+name);
                    }
                }
                catch(Exception e) {
                    LogUtil.logException(_logger, e);
                }
            }
            if ( _logger.isLoggable(Level.INFO) ) {
                _logger.log(Level.INFO, "RealTimeReader graceful shutdown: "+name);
            }
        }
        catch( Exception ex ){
            if ( _logger.isLoggable(Level.SEVERE) ) {
                _logger.log(Level.SEVERE, "RealTimeReader ungraceful shutdown: "+name);
                LogUtil.logException(ex);
            }
        }
    }

    /**
     * Gives subclasses an opportunity to preload the queue.
     */
    protected void preloadQueue() {
        //do nothing
    }

    /**
     * 
     * @param numEvents Retrieve up to numEvents from this reader's internal queue 
     * @param peek True to peek for the event. False to perform a remove.
     * @return Up to numEvents, but may return less
     */
    public RealTimeEventData retrieveEvents(int numEvents, boolean peek) {

        // Calculate events received per second since the previous retrieval
        long lastTimeCallThis = _lastEventRetrieveTime ;
        _lastEventRetrieveTime = System.currentTimeMillis();
        long epsTotal = 0 ;
        long epsHigh =  0 ;
        // When two retrievals happen in the same millisecond, the EPS values stay 0 and the last
        // counts are left as they were, which avoids dividing by zero.
        if( (_lastEventRetrieveTime - lastTimeCallThis ) > 0 )
        {
            long totalCount = this.getEvCount();

            EvComponentStatistics cs = (EvComponentStatistics) this.getStatistics(EvComponentStatistics.class);

            long highCount = cs.getEventHighPriority();

            long timeDif = _lastEventRetrieveTime - lastTimeCallThis ;

            // For example, 500 new events over 2000 ms gives (1000*500)/2000 = 250 events per
            // second, using integer division.
            epsTotal = ( 1000 * (totalCount - _lastTotalCount ) ) / ( timeDif );
            epsHigh = ( 1000 * (highCount - _lastHighCount ) ) / ( timeDif );

            _lastTotalCount = totalCount;
            _lastHighCount = highCount;

        }

        RealTimeEventData eventData = new RealTimeEventData();
        eventData.timestamp = _lastEventRetrieveTime;
        eventData.totalEPS  = epsTotal ;
        eventData.hightEPS = epsHigh ;

        // peek leaves the events queued; otherwise they are removed. Either way, the call updates
        // the retrieve time the reaper uses to judge idleness.
        eventData.events = peek ? _queue.peek(numEvents) : _queue.get(numEvents);
        return(eventData);
    }

    /**
     * 
     * @param peek True to peek for the event. False to perform a remove.
     * @return Up to the default request size of events, but may return less
     */
    public RealTimeEventData retrieveEvents(boolean peek)
    {
        return retrieveEvents(_defaultRequestSize, peek );
    }

    public int getSize() {
        return(_queue.size());
    }

    /* (non-Javadoc)
     * @see com.cisco.smx.eventing.engine.component.EvEventReader#setStop()
     */
    @Override
    public synchronized void setStop() {
        // The thread only sees this flag at the top of its loop, so a thread blocked in getEvent
        // needs an interrupt as well.
        _stop = true;
    }

    /**
     * @return the _lastEventAddTime
     */
    public long getLastEventAddTime() {
        return _lastEventAddTime;
    }

    /**
     * @return the _lastEventRetrieveTime
     */
    public long getLastEventRetrieveTime() {
        return _lastEventRetrieveTime;
    }
}
