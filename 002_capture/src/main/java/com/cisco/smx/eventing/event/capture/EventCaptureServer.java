package com.cisco.smx.eventing.event.capture;

import com.cisco.smx.eventing.engine.component.EvParser;
import com.cisco.smx.eventing.engine.component.EvPort;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.ssl.SMXSslContextFactory;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event Capture Server for flow Eventing.
 * 
 * The event capture server takes events from its concrete implementation
 * and pushes them on to its output port.
 * 
 * The EventCaptureServer extends EvParser so that it can be used as a
 * component in the flow event Engine.
 */
public abstract class EventCaptureServer extends EvParser {

    protected static final String clazz = EventCaptureServer.class.getName();
    private static Logger logger = LoggerFactory.getLogger(EventCaptureServer.class);


    public static int PROTOCOL_VERSION = 1;

    public static int DEFAULT_MAX_ACCEPTED_BYTES_PER_EVENT = 10240;
    
    private SMXSslContextFactory sslContextFactory = null;
    private boolean sslEnabled = false;

    public SMXSslContextFactory getSslContextFactory() {
		return sslContextFactory;
	}

	public void setSslContextFactory(SMXSslContextFactory sslContextFactory) {
		this.sslContextFactory = sslContextFactory;
	}
	
	public boolean isSslEnabled() {
		return sslEnabled;
	}

	public void setSslEnabled(boolean sslEnabled) {
		this.sslEnabled = sslEnabled;
	}

	/**
     * Maximum number of bytes per individual event.
     */
    private int mMaxAcceptedBytesPerEvent = DEFAULT_MAX_ACCEPTED_BYTES_PER_EVENT;
    public void setMaxAcceptedBytesPerEvent(int bytes) {
        mMaxAcceptedBytesPerEvent = bytes;
    }
    public int getMaxAcceptedBytesPerEvent() {
        return mMaxAcceptedBytesPerEvent;
    }

    /**
     * A variable used to track progress up the chain.
     */
    protected AtomicLong mProgressIndicator = new AtomicLong();

    /**
     * Event Receiver used in this class
     */
    protected EventReceiver evReceiver = null;

    /**
     * 
     * @param eventReceiver
     *            EventReceiver to be used with this class 
     */
    public EventCaptureServer(String componentName, EventReceiver eventReceiver) {

        super(componentName);

        if (eventReceiver == null) {
            throw new IllegalArgumentException("eventReceiver cannot be null");
        }
        
        evReceiver = eventReceiver;
        

        // Events are always pushed to the PORT_OUT port; takeEvent from run uses this descriptor.
        outputPortDescriptor = EvParser.Port.PORT_OUT.ordinal();
    }

    /**
     * Default constructor
     * 
     * 
     */
    public EventCaptureServer() {
        // This constructor always throws IllegalArgumentException, since the two-argument
        // constructor rejects a null receiver.
        this("EventCaptureServer", null);
    }

    /**
     * 
     * 
     * @return Next Event
     */
    protected abstract Event getNextEvent();

    /**
     * Main operation loop for the EventCaptureServer.
     */
    @Override
    public void run() {
        Event event = null;
        // Clearing the flag here lets a stopped server be run again; the loop checks it once per
        // getNextEvent call.
        this.stop = false;

        logger.info("{}: {}", clazz, this.name + ": Event Capture Server Starting");

        while (!this.stop) {
            // A null event is skipped and the loop polls again at once, so getNextEvent should
            // block or wait to avoid a busy spin.
            event = this.getNextEvent();
            if (event != null) {
                try {
                    this.takeEvent(event, outputPortDescriptor);
                } catch (InterruptedException e) {
                    // If interrupted stop
                    logger.warn("{}: {}", clazz, this.name + ": Event Capture Service interrupted");
                    // An interrupt during the push ends the loop after this iteration instead of
                    // retrying the event, which is then dropped.
                    this.setStop();
                }
            }
        }

        logger.info("{}: {}", clazz, this.name + ": Event Capture Service exiting");
    }

    /**
     * Process CONTROL event
     * 
     * @param controlEvent
     *            Control Event
     */
    protected void processControlEvent(Event controlEvent) {
        logger.warn("{}: {}", clazz, "Ignoring unexpected CONTROL event received.");
    }

    /**
     * takeEvent() method override
     * 
     * @param event
     *            Event
     * @param portNumber
     *            Output Port Number
     * @return true if event sent out successfully
     * 
     * @throws InterruptedException
     */
    @Override
    public boolean takeEvent(Event event, int portNumber) throws InterruptedException {
        // If receive time is not set. Set it to current time
        if (event.getRecvTime() <= 0) {
            // Only a zero or negative receive time is replaced, so a time set by the receiver is
            // kept.
            event.setRecvTime(System.currentTimeMillis());
        }

        // Get output port
        EvPort<Event> outPort = getPort(portNumber);
        if (outPort != null) {
            // Push the event
            return outPort.push(event);
        } else {
            logger.error("{}: {}", clazz, "Invalid component port number " + portNumber
                    + " passed to takeEvent method");
            // An unknown port number drops the event and reports failure rather than throwing.
            return false;
        }
    }

    @Override
    public boolean supportsProgressMonitoring() {
        return true;
    }

    @Override
    public long getProgressIndicator() {
        // The counter is only read here; subclasses advance mProgressIndicator to show progress.
        return mProgressIndicator.get();
    }
}
