package com.cisco.smx.eventing.event.capture;

import com.cisco.smx.eventing.common.ratelimit.BlockingTokenBucket;
import com.cisco.smx.eventing.event.Event;

import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

/**
 * This is an abstract class for all EventReceiver implementations.
 * 
 * 
 */

public abstract class EventReceiver {
    
    private String _clazz = EventReceiver.class.getName();
    
    private static Logger logger = LoggerFactory.getLogger(EventReceiver.class);
    
    protected ZMQ.Socket client = null;
        
    /**
     * The context is static and shared by every receiver instance; it is destroyed only when the
     * last open socket is disconnected.
     */
    private static ZContext context = null;
    
    private static int openClients = 0;
    
    protected String connectionString;
    
    protected BlockingTokenBucket blockingTokenBucket;
    
    /**
     * Server status is static, so it reflects the last connect or disconnect across all receivers,
     * not this instance.
     */
    private static AtomicBoolean serverStatus = new AtomicBoolean(false);
    
    public void connect(){
        // The context is created lazily; the last disconnect destroys it and clears the field.
        if(context == null)
            context = new ZContext();
        logger.debug("{}: {}", _clazz, "ZeroMQ context is not null. Hence creating socket and setting properties.");
        client =  context.createSocket(ZMQ.PULL);
        openClients++;
        // Linger of zero lets close discard unsent messages instead of blocking shutdown.
        client.setLinger(0);
        // connectionString must be set before connect, since the socket connects to it directly.
        client.connect(connectionString);
        setServerStatus(true);
    }
    
    public void disconnect(){
        if (context != null){
            try{
                // client is null if connect never ran on this instance while another set the
                // shared context; the catch below absorbs that exception.
                client.close();
                client = null;
                if (--openClients > 0)
                    return;
                context.destroy();
                context = null;
                logger.debug("{}: {}", _clazz, "ZeroMQ context destroyed");
            }catch(Exception e){
                logger.debug("{}: {}", _clazz, "Exception occurred while destroying ZeroMQ context:" + e.getMessage());
            }finally{
                // Status is cleared even when close or destroy fails.
                setServerStatus(false);
            }
        }
    }
    
    /**
     * Get next event from the receiver
     * 
     * @return Next Event, or null if none available
     * @throws UnknownHostException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public abstract Event getNextEvent() throws IllegalAccessException, InstantiationException, UnknownHostException;
    
    protected boolean waitForToken() {
        // Requires setBlockingTokenBucket to have been called first, since the bucket starts null.
        return blockingTokenBucket.getToken();
    }
    
    public void setBlockingTokenBucket(BlockingTokenBucket blockingTokenBucket) {
        this.blockingTokenBucket = blockingTokenBucket;
    }
    
    public boolean getServerStatus(){
        return serverStatus.get();
    }
    
    public void setServerStatus(boolean status){
        serverStatus.set(status);
    }

	
}
