package com.cisco.smx.eventing.engine.sharedbuffer;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EventIdGenerator;
import com.cisco.smx.eventing.engine.common.EvThrottleLevel;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.engine.stats.EvComponentStatistics;
import com.cisco.smx.eventing.event.Event;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates a buffer in which multiple threads can write to and have those threads
 * buffered until they can be processed by the event engine. In addition to buffering,
 * the queue will measure how full it is becoming and adjust its throttle level
 * so that less events are sent until the backlog can clear up.
 *
 */
public class DeviceEventSharedBuffer extends SharedEvObjectBuffer {
	/// assign constant value for each reader port
    public static int INPUT_PORT = 0;
    public static int STORE_OUTPUT = 1;
    public static int RULE_OUTPUT = 2;
    public static int REPORT_OUTPUT = 3;
    public static int HPM_OUTPUT = 4;
    public static int NUM_FIXED_READER_PORTS = 4;

    public static String bufferName = "DeviceEventSharedBuffer";
    
    Date logTime = new Date();

	/**
	 * Gates the "Store has read all events" debug message; the message repeats at most once per 60
	 * seconds.
	 */
	boolean storeReads = false;
    /**
     * The percentage for when the buffer is beginning to fill up and senders
     * should begin filtering out low severity events.
     */
    public int stopSendingLow = 80;
    
    /**
     * The percentage for when the buffer should start accepting low severity events again.
     */
    public int startSendingLow = 75;
    
    /**
     * The percentage for when the buffer is beginning to fill up and senders
     * should begin filtering out medium severity events.
     */
    public int stopSendingMedium = 90;
    
    /**
     * The percentage for when the buffer should start accepting medium severity events again.
     */
    public int startSendingMedium = 85;
    
  
    /**
     * Once throttling is at ALL, usage must fall below this percentage before it steps back to
     * MEDIUM.
     */
    public int startSendingAfterBufferFull = 75;
    /**
     * Constant for throttle being of and all events being sent.
     */
    public static final int THROTTLE_OFF = 0;
    
    /**
     * Constant for throttle being at low level and only low severity items being
     * filtered and dropped.
     */
    public static final int THROTTLE_LOW_SEVERITY = 1;
    
    /**
     * Constant for throttle being at medium level and low and medium severity items
     * being filtered and dropped.
     */
    public static final int THROTTLE_MEDIUM_SEVERITY = 2;
    
    /**
     * Constant for throttle being at maximum and all items are dropped.
     */
    public static final int THROTTLE_ALL_SEVERITY = 3; 
    
    /**
     * Current throttle level
     */
    public static volatile int throttle = THROTTLE_OFF;
    
    /**
     * Interface used to add id to the event
     */
    public EventIdGenerator idGenerator = null;
    /**
     * Lock used for synchronizing inserts into the queue, so that event IDs are
     * assigned and added in sequence.
     */
    protected ReentrantLock insertLock = new ReentrantLock();
    private static final String mClazz = DeviceEventSharedBuffer.class.getName();
    static Logger _logger = LogUtil.getLogger(mClazz);
    /**
     * Public constructor for Device Event Shared Buffer.
     *
     * @param maxBlocks The maximum number of blocks in the buffer.
     * @param size The maximum number of items per block before a new block is issued.
     * @param numberOfRealTimeReaders The number of real time readers that the buffer needs to support.
     * @param minFreeMemoryPercentage A percentage of how much free memory to keep available.
     */
    public DeviceEventSharedBuffer( int maxBlocks, int size, int numberOfRealTimeReaders, int minFreeMemoryPercentage ) {
	super(bufferName, maxBlocks, size, numberOfRealTimeReaders, minFreeMemoryPercentage);

        LogUtil.info(mClazz, "Initialized shared buffer with maximum of ", maxBlocks, " blocks, each of capacity ", size, null);
    }
	
    /**
     * Returns the number of incoming events on the queue
     * @return The number of incoming events that the queue has seen
     */
    public long getEvCount() {

	EvComponentStatistics cs = 
	    (EvComponentStatistics) this.getStatistics(EvComponentStatistics.class); 

	return cs.getEventCountIn();
    }

    /**
     * Returns the next event for the given output port, or null if the reader has caught up.
     * Blocks that every reader has finished with are released.
     */
    @Override
    public Event giveEvent( int port_number ) {
	Event retVal = null;

	SharedBufferOutputPort<Event> p = this.getOutputPort(port_number);

	if ( p != null ) {
        // The reader has caught up with the writer when it sits on the write block at or past the
        // write index, so its lag is 0 and null is returned.
        if ( (p.readBlock == writeBlock) && (p.readIndex >= writeIndex) ) {
		readerMap.get(port_number).setLag( 0 );

		// If we are a Store port, output a log message
		if (storeReads && port_number == STORE_OUTPUT ) {
			Date now = new Date();
			if (now.after(logTime)) {
				LogUtil.debug(this.getClass().getName(), "The Store has read all events in the buffer.");				
				storeReads = false;
				logTime = new Date(now.getTime() + 60000);
			}
		}
	    } else {  // Events remain to be read
		retVal = p.readBlock.getObject( p.readIndex );
		p.readIndex++;

		// When the reader finishes a block, it counts the blocks still ahead of it up to
		// writeBlock to compute its lag.
		if ( p.readIndex >= blockSize ) {
		    int blocksPending = 0;
		    
		    @SuppressWarnings("unchecked")
			SharedBufferBlock<Event> b = p.readBlock;

		    while ( b != writeBlock ) {
			b = b.next;
			blocksPending++;
		    }

		    // lag is the num of blocks in buffer that this reader has not yet read
		    // as a percentage of the total number of blocks
		    int lag = 0;

		    if (numberOfBlocks.get() > 0)
		    {
		    	// For example, with 3 blocks pending out of 12 in use, the lag is 3*100/12 = 25
		    	// percent. The greater-than-zero check guards against dividing by zero.
		    	lag = blocksPending*100/numberOfBlocks.get();
		    }

		    readerMap.get(port_number).setLag( lag );
		    
			@SuppressWarnings("unchecked")
			SharedBufferBlock<Event> nextReadBlock = p.readBlock.next;

		    synchronized(maskLock) {
			// Each reader clears its own flag on the block. The last reader to clear its flag
			// unlinks the block and updates the throttle.
			p.readBlock.clearFlag(port_number);

			// If no outstanding readers for the block, it is no longer needed, so we can delete it
			if (p.readBlock.getFlags().isEmpty()) {
			    p.readBlock.next = null;
			    numberOfBlocks.decrementAndGet();
			    updateThrottleValues();
			}
		    }

		    p.readBlock = nextReadBlock;
		    p.readIndex = 0;

		    // update the reader's stats
		    readerMap.get(port_number).compStats.setLagPercentage(this.getLag(p));
		}
	    }
	}

	return retVal;
    }

    
    /**
     * Removes a reader from the list and updates the throttle, since having a slow reader can hold
     * up other readers.
     */
    @Override
    public boolean unregisterReader( EvEventReader<Event> reader ) {
	// The throttle is recomputed only when a reader was actually removed.
	boolean result = super.unregisterReader( reader );
	
	if (result) {
	    updateThrottleValues();
	} 

	return result;
    }

    /**
     * @return the stopSendingLow
     */
    public int getStopSendingLow() {
        return stopSendingLow;
    }

    /**
     * @param stopSendingLow the stopSendingLow to set
     */
    public void setStopSendingLow(int stopSendingLow) {
        this.stopSendingLow = stopSendingLow;
    }

    /**
     * @return the startSendingLow
     */
    public int getStartSendingLow() {
        return startSendingLow;
    }

    /**
     * @param startSendingLow the startSendingLow to set
     */
    public void setStartSendingLow(int startSendingLow) {
        this.startSendingLow = startSendingLow;
    }

    /**
     * @return the stopSendingMedium
     */
    public int getStopSendingMedium() {
        return stopSendingMedium;
    }

    /**
     * @param stopSendingMedium the stopSendingMedium to set
     */
    public void setStopSendingMedium(int stopSendingMedium) {
        this.stopSendingMedium = stopSendingMedium;
    }

    /**
     * @return the startSendingMedium
     */
    public int getStartSendingMedium() {
        return startSendingMedium;
    }

    /**
     * @param startSendingMedium the startSendingMedium to set
     */
    public void setStartSendingMedium(int startSendingMedium) {
        this.startSendingMedium = startSendingMedium;
    }

    /**
     * @return the startSendingAfterBufferFull
     */
    public int getStartSendingAfterBufferFull() {
        return startSendingAfterBufferFull;
    }

    /**
     * @param startSendingAfterBufferFull the startSendingAfterBufferFull to set
     */
    public void setStartSendingAfterBufferFull(int startSendingAfterBufferFull) {
        this.startSendingAfterBufferFull = startSendingAfterBufferFull;
    }

    /**
     * Returns a percentage of the maximum number of blocks that are in use by the queue at the
     * current time.
     * @param noOfBlocks The number of blocks used by the queue
     * @return A percentage from 0-100 on the number of blocks used by the queue versus the maximum blocks.
     */
    private int getValueAsPercentOfMaxBlocks( int noOfBlocks ) {
	// The block count is clamped to the range 0 to maxNumberOfBlocks, so the result is always
	// between 0 and 100. For example, 45 of 50 blocks gives 90.
	if ( noOfBlocks < 0 ) {
            noOfBlocks = 0;
        }
        else if ( noOfBlocks > maxNumberOfBlocks ){
            noOfBlocks = maxNumberOfBlocks;
        }
        int retValue = ( noOfBlocks * 100 ) / maxNumberOfBlocks;
	
        return( retValue );
    }

    
    public int getThrottle() {
        return throttle;
    }

    /**
     * Set the event id generator object.
     */
    public void setIdGenerator(EventIdGenerator evIdGenerator)
    {
         idGenerator = evIdGenerator;
    }
    
    private long lastTimestamp = 0;
    
    private long lastEventID = 0;
           
    
    private boolean addEvent(Event event, int port_num)
    {
       // Without an id generator, the event is dropped and false is returned.
       if(idGenerator != null)
       {
          long oldID = event.getId();
          event.setId(idGenerator.getId());
          
          // Every 100000th id logs the insert rate. For example, 100000 ids over 4000 ms gives
          // 25000 events per second. The first sample only records a baseline.
          if ( (event.getId() % 100000) == 0 ) {
        	  
        	  long timeNow = System.currentTimeMillis();
              if ( lastTimestamp != 0 && lastEventID != 0) {
            	  
            	  long timeDelta = timeNow - lastTimestamp;
                  long eventCountDelta = event.getId() - lastEventID;
                  
                  lastTimestamp = timeNow;
                  lastEventID = event.getId();
                  // Division by zero is possible here if two sampled ids arrive within the same
                  // millisecond.
                  long rate = (eventCountDelta * 1000) / timeDelta;
                  if (_logger.isLoggable(Level.INFO)) {
                      _logger.info("SB Insert rate: " + rate+ " events/second."
                              +" send id: "+oldID
                              +" currentID: "+event.getId());
                  }

              } else {
            	  lastTimestamp = timeNow;
                  lastEventID = event.getId();
              }
            
          }
          
          if (_logger.isLoggable(Level.FINEST)) {
              _logger.log(Level.FINEST, "Shared buffer received event id: "+event.getId()+
                          " from device: "+event.getEventSrcId());
          }

          return(super.takeEvent(event, port_num));
       }
        return(false);
    }
    
    @Override
    public boolean takeEvent( Event event, int port_num ) {
        // The insert lock keeps id assignment and the append in one sequence, so ids enter the
        // buffer in order.
        if ( idGenerator != null ) {
	   insertLock.lock();
           try {
               return(addEvent(event, port_num));
           } finally {
               insertLock.unlock();
           }
        }
        else {
            return(false);
        }
    }

    @Override
    public boolean takeEvent( Event event, int port_num, long timeout, TimeUnit unit ) throws InterruptedException {
        if ( idGenerator != null ) {
            try {
                if ( insertLock.tryLock(timeout, unit) ) {
                    return(addEvent(event, port_num));
                }
                else {
                    LogUtil.debug(mClazz, "Failed to add event to shared buffer within timeout: ", unit.toMillis(timeout), "ms", null);
                    return(false);
                }
            }
            finally { 
                if ( insertLock.isHeldByCurrentThread() ) {
                    insertLock.unlock();
                }
            }
        }
        throw new RuntimeException("Event Id Generator not initialized!");
    }
    
    @Override
    protected void addBlock() {
        // The new block is built outside moveWriteLock; only the linking and the count update
        // happen under the lock.
        SharedBufferBlock<Event> newBlock = new SharedBufferBlock<Event>(blockSize, writeBlock ); 
        synchronized( moveWriteLock ) {
            writeBlock.next = newBlock;

            numberOfBlocks.incrementAndGet();
            updateThrottleValues();
        }                
    }
    
    /**
     * Updates the throttle level from the current number of blocks in use and
     * publishes it, together with the queue size, to the queue statistics.
     */
    private void updateThrottleValues() {
        int noOfBlocks = numberOfBlocks.get();
        int val = getValueAsPercentOfMaxBlocks(noOfBlocks);
        // Hysteresis: each level has a higher threshold to step up and a lower one to step down,
        // which keeps the level from flapping between states. Levels change by at most one step
        // per call.
        switch (throttle) {
        	case THROTTLE_OFF:
        		if ( val > stopSendingLow ) {
        			throttle = THROTTLE_LOW_SEVERITY;
        		}
        		break;
        	case THROTTLE_LOW_SEVERITY:
        		if ( val < startSendingLow ) {
        			throttle = THROTTLE_OFF;
        		} else if ( val > stopSendingMedium ) {
        			throttle = THROTTLE_MEDIUM_SEVERITY;
        		}
        		break;
        	case THROTTLE_MEDIUM_SEVERITY:
        		if ( val < startSendingMedium ) {
        			throttle = THROTTLE_LOW_SEVERITY;
        		} else if ( noOfBlocks >= maxNumberOfBlocks - 1) {
        			throttle = THROTTLE_ALL_SEVERITY;
        		}
        		break;
        	default:
        		if ( val < startSendingAfterBufferFull ) {
        			throttle = THROTTLE_MEDIUM_SEVERITY;
        		}
        		break;
        }    
        qStats.setThrottleLevel(getThrottleLevel(throttle));
        qStats.setQueueSize(noOfBlocks);
    }

    /**
     * return the EvThrottleLevel for given int value.
     */
    private EvThrottleLevel getThrottleLevel(int throttle) {
        EvThrottleLevel throttleLevel = EvThrottleLevel.ZERO;
        switch(throttle) {
                case THROTTLE_LOW_SEVERITY:
                    throttleLevel = EvThrottleLevel.LOW;
                    break;
                case THROTTLE_MEDIUM_SEVERITY:
                    throttleLevel = EvThrottleLevel.MEDIUM;
                    break;
                case THROTTLE_ALL_SEVERITY:
                    throttleLevel = EvThrottleLevel.ALL;
                    break;
                default:
                    throttleLevel = EvThrottleLevel.ZERO;
                    break;
        }
        return (throttleLevel);
    }

    /**
     * @param updateTime - update asof time
     */
    @Override
    public void updateStats(long updateTime) {
        compStats.setLastUpdateTime(updateTime); 
        // The maximum queue size is reported in blocks, matching the block count given to
        // setQueueSize.
        qStats.setQueueMaxSize(maxNumberOfBlocks);
    }
    
    void setInsertionLock(ReentrantLock lock) {
        this.insertLock = lock;
    }
}
