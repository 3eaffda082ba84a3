/*
 * Runs a Netty server socket and forwards events from a bounded blocking queue, reachable through
 * getQueue, to this component's output port. run binds the listening channel, then loops polling
 * the queue and pushing each event downstream until stop is set or the thread is interrupted. It
 * finally closes every registered channel and releases the Netty thread pools. Subclasses supply
 * the pipeline factory and may hook into the start and shutdown steps. A progress counter advances
 * on every loop pass so a monitor can see the loop is alive.
 */
package com.cisco.smx.eventing.event.capture;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvParser;
import com.cisco.smx.eventing.engine.component.EvPort;
import com.cisco.smx.eventing.event.EvType;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.ssl.SMXSslContextFactory;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public abstract class EventCaptureServer extends EvParser{

	protected static final String clazz = EventCaptureServer.class.getName();
	
	public static int DEFAULT_PORT = 4466;
	public static int DEFAULT_QUEUE_DEPTH = 10000;
	public static int PROTOCOL_VERSION = 1;
	/**
	 * Default cap of 10240 bytes per event; this class only stores the value in
	 * mMaxAcceptedBytesPerEvent and exposes it through the accessors.
	 */
	public static int DEFAULT_MAX_ACCEPTED_BYTES_PER_EVENT = 10240;
	protected int serverPort = DEFAULT_PORT;

    /** -- SSL Specifc Code -- **/
	private SMXSslContextFactory sslContextFactory = null;
	private boolean sslEnabled = false;
    private boolean mClientAuthRequired = false;
    public static final String LOOPBACK_IPV4_ADDRESS = "127.0.0.1";

    private int mMaxAcceptedBytesPerEvent = DEFAULT_MAX_ACCEPTED_BYTES_PER_EVENT;
	

    /**
     * Incremented once per pass of run's loop whether or not an event was polled, so it keeps
     * rising while the loop is alive, about every 100 ms when idle.
     */
    protected AtomicLong mProgressIndicator = new AtomicLong();
    
	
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

    public boolean isClientAuthRequired() {
		return mClientAuthRequired;
	}

	public void setClientAuthRequired(boolean clientAuthRequired) {
		this.mClientAuthRequired = clientAuthRequired;
	}
	
	public void setMaxAcceptedBytesPerEvent(int maxBytes){
		mMaxAcceptedBytesPerEvent = maxBytes;
	}
	
	public int getMaxAcceptedBytesPerEvent() {
		return mMaxAcceptedBytesPerEvent;
	}
	/** -- End SSL Specifc Code -- **/
	/**
	 * All channels used by this server are registered in this collection so they can be destroyed at shutdown time.
	 */
	private final ChannelGroup allChannels;

	public ChannelGroup getAllChannels() {
		return allChannels;
	}
	public static int NUM_PORTS = 1;
	
	protected BlockingQueue<Event> queue = null;
	
	public BlockingQueue<Event> getQueue(){
		return queue;
	}
	
	public EventCaptureServer(){
		this("EventCaptureServer", DEFAULT_PORT, DEFAULT_QUEUE_DEPTH);
	}
	
	/**
	 * A depth below 1 is rejected because ArrayBlockingQueue needs a positive capacity; for
	 * example, 0 throws IllegalArgumentException here with the value in the message. Forwarded
	 * events always leave through the PORT_OUT port.
	 */
	public EventCaptureServer(String name, int port, int eventQueueDepth){
		super(name);
        allChannels = new DefaultChannelGroup(name);
		serverPort = port;
		outputPortDescriptor = Port.PORT_OUT.ordinal();
		if (eventQueueDepth < 1) {
			throw new IllegalArgumentException("Queue capacity must be a"
					+ " positive value. Actual value was " + 
					Integer.toString(eventQueueDepth));
		}
		queue = new ArrayBlockingQueue<>(eventQueueDepth);
	}
	
	protected abstract ChannelPipelineFactory getChannelPipelineFactory();
	
	/**
	 * Binds on the wildcard address at serverPort. If a subclass returns null, run returns without
	 * binding or entering the loop.
	 */
	public InetSocketAddress getBindAddress(){
		return new InetSocketAddress(serverPort);
	}
	
    /**
     * Hook called before the Netty channel factory is created; empty by default.
     */
    protected void preChannelOpenProcess(){
    	
    }
    
    /**
     * Hook called after all channels are closed and before the Netty thread pools are released;
     * empty by default.
     */
    protected void postChannelCloseCleanup(){
    	
    }

	@Override
	public void run(){
		// Cleared on entry so that a stop flag left from an earlier run does not end this one at
		// once.
		stop = false;
		LogUtil.info(clazz, name + ": Event Capture Server Starting");
		preChannelOpenProcess();
        // Configure the server.
        NioServerSocketChannelFactory factory =
            new NioServerSocketChannelFactory(
                    Executors.newCachedThreadPool(),
                    Executors.newCachedThreadPool());

        ServerBootstrap bootstrap = new ServerBootstrap(factory);

        // Set up the pipeline factory.
        bootstrap.setPipelineFactory(getChannelPipelineFactory());

        // Bind and start to accept incoming connections.
        InetSocketAddress bindAddr = getBindAddress(); 
        if(bindAddr == null){
        	return;
        }
        
        try{
        	Channel clientCh;
        	// The bound server channel joins allChannels so that shutdown closes it with any other
        	// registered channels. A bind failure ends the whole JVM with status 1.
        	clientCh = bootstrap.bind(bindAddr);
        	allChannels.add(clientCh);
        }catch(Exception ex){
        	LogUtil.logException(ex);
        	System.exit(1);
        }
        
        try{
        // Each pass waits at most 100 ms for an event, so when idle the loop re-checks stop at
        // least that often.
        while(!stop){
        	try {
        		mProgressIndicator.getAndIncrement();// Increment the progress indicator
				pushEvent();
			} catch(InterruptedException ie) {
                LogUtil.warn( clazz, name + ": Event Capture Service interrupted");
                setStop();
			}			
    	}
        }finally{
        // Runs on a normal stop, on interruption, and when pushEvent throws IllegalStateException,
        // so channels and thread pools are released in each case.
        LogUtil.info( clazz, name + ": Event Capture Service exiting");
        // Close all channels related to this server
        ChannelGroupFuture cgf = allChannels.close();
        
        // Block and wait for the close operation to complete
        cgf.awaitUninterruptibly();
        
        postChannelCloseCleanup();
        
        // Release resources
        factory.releaseExternalResources();
        }
        
        return;
	}
	
    protected void pushEvent() throws InterruptedException{
        // A timed poll rather than take keeps the loop from blocking forever on an empty queue and
        // missing the stop flag.
        Event ev = queue.poll(100L, TimeUnit.MILLISECONDS);
        if(ev != null){
       		// CONTROL events go to processControlEvent and are not forwarded downstream.
       		if(ev.getEvType() == EvType.CONTROL){
       			processControlEvent(ev);
       		}else{
       			// A false return from the output port is treated as fatal: the exception leaves
       			// run's loop and ends it through the finally cleanup.
       			if(!takeEvent(ev, outputPortDescriptor)){
       				IllegalStateException ise = new IllegalStateException(
                            "Unexpected downstream component behavior in " + clazz);
       				LogUtil.error(clazz, "Throwing IllegalStateException: " + ise.getMessage());
       				throw ise;
       			}
       		}
        }
	}
    
    /**
     * By default the event is only logged and dropped; subclasses that expect control events
     * override this.
     */
    protected void processControlEvent(Event ev){
		LogUtil.warn(clazz, "Ignoring unexpected CONTROL event received.");
    }

    
	@Override
	public boolean takeEvent(Event e, int inputPortDescriptor) throws InterruptedException{
		/* Set the receive time if it isn't already set */
		if(e.getRecvTime() <= 0){
			e.setRecvTime(System.currentTimeMillis());
		}
		// pushEvent passes outputPortDescriptor here. An unknown descriptor is logged and returns
		// false, which pushEvent turns into an IllegalStateException.
		EvPort<Event> port = getPort(inputPortDescriptor);
		if(port != null){
			return port.push(e);
		}else{
			LogUtil.error(clazz, "Invalid component port number "
                    + inputPortDescriptor + " passed to takeEvent method");
			return false;
		}
	}
	
	@Override
	public boolean supportsProgressMonitoring(){
		return true;
	}
	
	@Override
	public long getProgressIndicator(){
		return mProgressIndicator.get();
	}
	
}
