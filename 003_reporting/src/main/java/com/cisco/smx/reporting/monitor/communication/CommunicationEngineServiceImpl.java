/*
 * Sends commands to devices over HTTP(S) through one shared Apache MINA NioSocketConnector. Each
 * command runs either asynchronously, with the caller's CommandProcessorInterface receiving the
 * outcome later, or synchronously, by polling a private one-shot processor until a result arrives.
 * The static initializer first loads tuning values from CommunicationProperties, then builds the
 * connector with a protocol codec filter and HttpIoHandler, then fetches the task scheduler. That
 * order matters because the connector is configured from those values. Every request method
 * resolves an address, builds an HttpRequestMessage through RequestUtility, connects with a
 * SessionInitializer, and schedules an HttpConnectionTimeoutTask for the connect future; shutdown
 * tears down the shared connector and scheduler.
 */
package com.cisco.smx.reporting.monitor.communication;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.communication.CommunicationException.CommunicationExceptionEnum;
import com.cisco.smx.reporting.monitor.communication.http.HttpIoHandler;
import com.cisco.smx.reporting.monitor.communication.http.HttpProtocolCodecFactory;
import com.cisco.smx.reporting.monitor.communication.http.HttpRequestMessage;
import com.cisco.smx.reporting.monitor.communication.http.RequestUtility;
import com.cisco.smx.reporting.monitor.communication.timeout.CommunicationTaskScheduler;
import com.cisco.smx.reporting.monitor.communication.timeout.HttpConnectionTimeoutTask;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import model.Model.Device;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Singleton: the private constructor and the eagerly built _service make
 * getCommunicationEngineService the only way to reach an instance, and all calls share the static
 * connector and scheduler.
 */
public class CommunicationEngineServiceImpl implements CommunicationEngineService {

    /**
     * Created during class initialization ahead of the static block, because static initializers
     * run in textual order; the empty constructor needs none of the fields below.
     */
    private static CommunicationEngineService _service = new CommunicationEngineServiceImpl();
    private static IoConnector http_s_Connector = null;
    private static CommunicationTaskScheduler taskScheduler = null;
    /**
     * These initial values are replaced in the static block by initializeProperties, and
     * CommunicationProperties returns the same numbers when a key is absent. connectionTimeout is
     * in milliseconds and serves both as the connector's connect timeout and as the delay for each
     * HttpConnectionTimeoutTask.
     */
    private static long connectionTimeout = 60000;
    /**
     * Passed to MINA's reader idle time, which counts seconds, so the default 600 means ten
     * minutes without incoming data.
     */
    private static int readTimeout = 600;
    private static int readBufferSize = 2048;
    private static int http_s_ProcessorCount = 2;
    /**
     * Milliseconds each immediate method sleeps between checks of its processor; with 1000, a
     * reply that lands at 1.2 s is noticed at the 2 s check.
     */
    private static long synchronous_sleep_interval = 1000L;
    private static IoHandler httpIoHandler = null;
    private static HttpProtocolCodecFactory httpClientFactory = null;

    static {
        // Must run first, since the connector built below is sized and configured from the values
        // it loads.
        initializeProperties();

        // The handler and codec factory are created before initializeHttp_s_Stack because that
        // method installs both on the connector.
        httpIoHandler = new HttpIoHandler();

        httpClientFactory = new HttpProtocolCodecFactory();

        initializeHttp_s_Stack();

        // Fetched last; request methods schedule their timeout tasks on it.
        taskScheduler = CommunicationTaskScheduler.getTaskScheduler();
    }

    /**
     * Configures the one connector every request shares: the number of NIO I/O processors, the
     * connect timeout in ms, the reader idle time in seconds, and the read buffer size in bytes.
     * The codec filter goes first in the chain, so outgoing messages are encoded to HTTP and
     * incoming bytes are decoded before they reach httpIoHandler.
     */
    private static void initializeHttp_s_Stack() {
        // //INTIALIZE HTTP(S)
        http_s_Connector = new NioSocketConnector(http_s_ProcessorCount);
        http_s_Connector.setConnectTimeoutMillis(connectionTimeout);
        http_s_Connector.getSessionConfig().setReaderIdleTime(readTimeout);
        http_s_Connector.getSessionConfig().setReadBufferSize(readBufferSize);
        // //ALL INTIALIZATIONS OVER MOVING TO COMMITING INITIALIZATIONS
        http_s_Connector.getFilterChain().addFirst("httpFilter", new ProtocolCodecFilter(httpClientFactory));
        http_s_Connector.setHandler(httpIoHandler);
    }

    /**
     * Copies each setting into the static fields. A non-numeric value in the properties file
     * throws NumberFormatException here, which, inside class initialization, surfaces as
     * ExceptionInInitializerError on first use of this class.
     */
    private static void initializeProperties() {
        connectionTimeout = CommunicationProperties.getDeviceConnectionTimeout();

        readTimeout = CommunicationProperties.getDeviceReadTimeout();

        readBufferSize = CommunicationProperties.getDeviceReadBufferSize();

        http_s_ProcessorCount = CommunicationProperties.getParallelIOProcessorCount();

        synchronous_sleep_interval = CommunicationProperties.getSleepIntervalForSynchronousCalls();

    }

    /**
     * Private so that _service stays the only instance.
     */
    private CommunicationEngineServiceImpl() {

    }

    public static CommunicationEngineService getCommunicationEngineService() {
        return _service;
    }

    /**
     * Unconditionally true: by the time any instance method can run, the static initializer has
     * already finished.
     */
    @Override
    public boolean isInitialized() {
        return true;
    }

    /**
     * Asynchronous GET that returns once the connect has been started; the response or failure
     * reaches commandProcessor later. It throws up front for a missing parent device, for a
     * caching processor that has no cache, or when RequestUtility yields no request message, which
     * is reported as AUTHENTICATION_ERROR.
     */
    @Override
    public void executeASACommand(Device device, String command, CommandProcessorInterface commandProcessor,
            CommunicationTrustManager trustManager, Map<String, Object> parameters) throws CommunicationException {
        // An empty map lets the parent lookup and the request builder read parameters without null
        // checks; a caller's map is used as is and also handed to SessionInitializer.
        if (parameters == null)
            parameters = new HashMap<String, Object>();

        String ipAddress = null;
        int port = 0;

        // For a device that needs its parent, the connection goes to the parent's address but
        // keeps the child device's own port.
        boolean isParentDeviceNeeded = RequestUtility.isParentDeviceRequired(device);

        if (isParentDeviceNeeded) { // virtual device: the parent device must be
                                    // passed in the parameters
            Device parentDevice = (Device) parameters.get("PARENT_DEVICE_OBJ");

            if (parentDevice == null) {
                CommunicationException exception = new CommunicationException(CommunicationExceptionEnum.OTHER_IO_ERRORS, "parent device not specified while making request");
                throw exception;
            }

            // The name address is preferred and the hostname is used only when it is null; an
            // empty string is not treated as missing.
            ipAddress = parentDevice.getNameAddress();
            if (ipAddress == null)
                ipAddress = parentDevice.getHostname();
            port = device.getPort();
        } else {
            ipAddress = device.getNameAddress();
            if (ipAddress == null)
                ipAddress = device.getHostname();
            port = device.getPort();
        }

        // Checked before any connection is opened, so a caching processor without a cache fails
        // fast with CACHE_NOT_INITIALISED rather than after a round trip.
        boolean isCached = commandProcessor.shouldResponseBeCached();

        CommunicationCacheInterface cacheReference = commandProcessor.getCacheReference();

        if (isCached) {
            if (cacheReference == null) {
                throw new CommunicationException(CommunicationExceptionEnum.CACHE_NOT_INITIALISED, "");
            }
        }

        // A null message means no request could be built for this device, and the else branch
        // reports it as AUTHENTICATION_ERROR.
        HttpRequestMessage httpRequestMessage = RequestUtility.createHttpGETRequest(device, command, parameters);

        if (httpRequestMessage != null) {

            // connect returns at once; SessionInitializer carries the request, processor, cache
            // settings, trust manager and parameters needed once the session opens.
            ConnectFuture connectFuture = http_s_Connector.connect(new InetSocketAddress(ipAddress, port), new SessionInitializer(device, command, commandProcessor, httpRequestMessage, isCached, cacheReference, trustManager, parameters));

            HttpConnectionTimeoutTask task = new HttpConnectionTimeoutTask(device, command, commandProcessor, connectFuture);

            // Runs once after connectionTimeout ms, the same span the connector waits for a
            // connect, with the same connectFuture and processor.
            taskScheduler.executeTaskOnce(task, connectionTimeout);
        } else {
            CommunicationException exception = new CommunicationException(CommunicationExceptionEnum.AUTHENTICATION_ERROR, "");
            throw exception;
        }
    }

    /**
     * Blocking twin of executeASACommand, with the same address resolution and request. Results go
     * to a fresh SynchronousCommandProcessor, caching is off (false and a null cache), and the
     * caller waits. It returns the response string; a delivered CommunicationException is rethrown
     * as is, and any other failure is wrapped as UNKNOWN_ERROR.
     */
    @Override
    public String executeASACommandImmediate(Device device, String command, CommunicationTrustManager trustManager, Map<String, Object> parameters) throws CommunicationException {

        if (parameters == null)
            parameters = new HashMap<String, Object>();

        String ipAddress = null;
        int port = 0;

        boolean isParentDeviceNeeded = RequestUtility.isParentDeviceRequired(device);

        if (isParentDeviceNeeded) { // virtual device: the parent device must be
                                    // passed in the parameters
            Device parentDevice = (Device) parameters.get("PARENT_DEVICE_OBJ");

            if (parentDevice == null) {

                CommunicationException exception = new CommunicationException(CommunicationExceptionEnum.OTHER_IO_ERRORS, "parent device not specified while making request");
                throw exception;
            }
            // As in the asynchronous GET, this branch reads the address from the parent device,
            // falling back to the parent's hostname.
            ipAddress = parentDevice.getNameAddress();
            if (ipAddress == null)
                ipAddress = parentDevice.getHostname();
            port = device.getPort();
        } else {
            ipAddress = device.getNameAddress();
            if (ipAddress == null)
                ipAddress = device.getHostname();
            port = device.getPort();
        }

        // A new processor for each call, so concurrent immediate calls never share a result slot.
        SynchronousCommandProcessor commandProcessor = new SynchronousCommandProcessor();

        HttpRequestMessage httpRequestMessage = RequestUtility.createHttpGETRequest(device, command, parameters);

        if (httpRequestMessage != null) {

            ConnectFuture connectFuture = http_s_Connector.connect(new InetSocketAddress(ipAddress, port), new SessionInitializer(device, command, commandProcessor, httpRequestMessage, false, null, trustManager, parameters));

            HttpConnectionTimeoutTask task = new HttpConnectionTimeoutTask(device, command, commandProcessor, connectFuture);

            taskScheduler.executeTaskOnce(task, connectionTimeout);

            Object obj = null;

            try {
                // The loop has no bound of its own; it ends only once processResponse or
                // processException has run on commandProcessor. An interrupt during sleep becomes
                // UNKNOWN_ERROR.
                while (!commandProcessor.isDone()) {
                    Thread.sleep(synchronous_sleep_interval);

                }
                // get only returns the stored field; the ExecutionException catch exists because
                // the Future signature declares it.
                obj = commandProcessor.get();
            } catch (InterruptedException e) {
                throw new CommunicationException(CommunicationExceptionEnum.UNKNOWN_ERROR, e);

            } catch (ExecutionException e) {
                throw new CommunicationException(CommunicationExceptionEnum.UNKNOWN_ERROR, e);

            }

            // A stored Throwable means failure. A CommunicationException passes through so its
            // error code reaches the caller; other failures are wrapped as UNKNOWN_ERROR with the
            // original as cause.
            if (obj instanceof Throwable) {
                if (obj instanceof CommunicationException) {

                    CommunicationException th = (CommunicationException) obj;

                    throw th;

                } else {
                    Exception e = (Exception) obj;
                    throw new CommunicationException(CommunicationExceptionEnum.UNKNOWN_ERROR, e);

                }

            } else {
                // Otherwise the value is the response text set by processResponse.
                return (String) obj;
            }
        }

        else {
            CommunicationException exception = new CommunicationException(CommunicationExceptionEnum.AUTHENTICATION_ERROR, "");
            throw exception;

        }

    }

    /**
     * Asynchronous POST variant. The address is always the device's own name address and port,
     * with no parent lookup or hostname fallback. The request is built from the device and
     * rdepCommand, and SessionInitializer receives null parameters.
     */
    @Override
    public void executeIPSRDEPCommand(Device device, String rdepCommand, HashMap<String, String> commandParams, CommandProcessorInterface commandProcessor, CommunicationTrustManager trustManager) throws CommunicationException {

        String ipAddress = device.getNameAddress();

        int port = device.getPort();

        boolean isCached = commandProcessor.shouldResponseBeCached();

        CommunicationCacheInterface cacheReference = commandProcessor.getCacheReference();

        if (isCached) {
            if (cacheReference == null) {
                throw new CommunicationException(CommunicationExceptionEnum.CACHE_NOT_INITIALISED, "");
            }
        }

        // As with GET, a null request message is reported as AUTHENTICATION_ERROR.
        HttpRequestMessage httpRequestMessage = RequestUtility.createHttpPOSTRequest(device, rdepCommand);

        if (httpRequestMessage != null) {

            ConnectFuture connectFuture = http_s_Connector.connect(new InetSocketAddress(ipAddress, port), new SessionInitializer(device, rdepCommand, commandProcessor, httpRequestMessage, isCached, cacheReference, trustManager, null));

            HttpConnectionTimeoutTask task = new HttpConnectionTimeoutTask(device, rdepCommand, commandProcessor, connectFuture);

            taskScheduler.executeTaskOnce(task, connectionTimeout);
        }

        else {
            CommunicationException exception = new CommunicationException(CommunicationExceptionEnum.AUTHENTICATION_ERROR, "");
            throw exception;

        }
    }

    /**
     * Blocking form of executeIPSRDEPCommand; the wait, return value and exception mapping match
     * executeASACommandImmediate.
     */
    @Override
    public String executeIPSRDEPCommandImmediate(Device device, String rdepCommand, HashMap<String, String> commandParams, CommunicationTrustManager trustManager) throws CommunicationException {

        String ipAddress = device.getNameAddress();

        int port = device.getPort();

        HttpRequestMessage httpRequestMessage = RequestUtility.createHttpPOSTRequest(device, rdepCommand);
        
        // Built before the null check, but it is only used when a request message exists.
        SynchronousCommandProcessor commandProcessor = new SynchronousCommandProcessor();
        
        if (httpRequestMessage != null) {

            ConnectFuture connectFuture = http_s_Connector.connect(new InetSocketAddress(ipAddress, port), new SessionInitializer(device, rdepCommand, commandProcessor, httpRequestMessage, false, null, trustManager, null));

            HttpConnectionTimeoutTask task = new HttpConnectionTimeoutTask(device, rdepCommand, commandProcessor, connectFuture);

            taskScheduler.executeTaskOnce(task, connectionTimeout);

            Object obj = null;
           
            try {
                while (!commandProcessor.isDone()) {
                    Thread.sleep(synchronous_sleep_interval);

                }
                obj = commandProcessor.get();
            } catch (InterruptedException e) {
                throw new CommunicationException(CommunicationExceptionEnum.UNKNOWN_ERROR, e);

            } catch (ExecutionException e) {
                throw new CommunicationException(CommunicationExceptionEnum.UNKNOWN_ERROR, e);

            }

            if (obj instanceof Throwable) {
                if (obj instanceof CommunicationException) {

                    CommunicationException th = (CommunicationException) obj;

                    throw th;

                } else {
                    Exception e = (Exception) obj;
                    throw new CommunicationException(CommunicationExceptionEnum.UNKNOWN_ERROR, e);

                }

            } else {
                return (String) obj;
            }

        }

        else {
            CommunicationException exception = new CommunicationException(CommunicationExceptionEnum.AUTHENTICATION_ERROR, "");
            throw exception;

        }
    }

    /**
     * Asynchronous variant whose request comes from createASDMRequest(device, parameters); command
     * is not part of that request and only travels to SessionInitializer and the timeout task. A
     * virtual device uses the parent's name address, with no hostname fallback in this method.
     */
    @Override
    public void executeASDMHandler(Device device, CommandProcessorInterface commandProcessor, String command, CommunicationTrustManager trustManager, Map<String, Object> parameters) throws CommunicationException {

        if (parameters == null)
            parameters = new HashMap<String, Object>();

        String ipAddress = null;
        int port = 0;

        boolean isParentDeviceNeeded = RequestUtility.isParentDeviceRequired(device);

        if (isParentDeviceNeeded) { // virtual device: the parent device must be
                                    // passed in the parameters
            Device parentDevice = (Device) parameters.get("PARENT_DEVICE_OBJ");

            if (parentDevice == null) {

                CommunicationException exception = new CommunicationException(CommunicationExceptionEnum.OTHER_IO_ERRORS, "parent device not specified while making request");
                throw exception;
            }

            ipAddress = parentDevice.getNameAddress();
            port = device.getPort();
        } else {
            ipAddress = device.getNameAddress();
            port = device.getPort();
        }

        boolean isCached = commandProcessor.shouldResponseBeCached();

        CommunicationCacheInterface cacheReference = commandProcessor.getCacheReference();

        if (isCached) {
            if (cacheReference == null) {

                throw new CommunicationException(CommunicationExceptionEnum.CACHE_NOT_INITIALISED, "");

            }
        }

        // The request depends only on the device and parameters, so entries in parameters, not
        // command, shape what is sent.
        HttpRequestMessage httpRequestMessage = RequestUtility.createASDMRequest(device, parameters);

        if (httpRequestMessage != null) {

            ConnectFuture connectFuture = http_s_Connector.connect(new InetSocketAddress(ipAddress, port), new SessionInitializer(device, command, commandProcessor, httpRequestMessage, isCached, cacheReference, trustManager, parameters));

            HttpConnectionTimeoutTask task = new HttpConnectionTimeoutTask(device, command, commandProcessor, connectFuture);

            taskScheduler.executeTaskOnce(task, connectionTimeout);
        }

        else {

            CommunicationException exception = new CommunicationException(CommunicationExceptionEnum.AUTHENTICATION_ERROR, "");
            throw exception;

        }
    }

    /**
     * Blocking form of executeASDMHandler. Note the argument order: trustManager comes before
     * command here, unlike the asynchronous form.
     */
    @Override
    public String executeASDMHandlerImmediate(Device device, CommunicationTrustManager trustManager, String command, Map<String, Object> parameters) throws CommunicationException {

        if (parameters == null)
            parameters = new HashMap<String, Object>();

        String ipAddress = null;
        int port = 0;

        boolean isParentDeviceNeeded = RequestUtility.isParentDeviceRequired(device);

        if (isParentDeviceNeeded) { // virtual device: the parent device must be
                                    // passed in the parameters
            Device parentDevice = (Device) parameters.get("PARENT_DEVICE_OBJ");

            if (parentDevice == null) {

                CommunicationException exception = new CommunicationException(CommunicationExceptionEnum.OTHER_IO_ERRORS, "parent device not specified while making request");
                throw exception;
            }

            ipAddress = parentDevice.getNameAddress();
            port = device.getPort();
        } else {
            ipAddress = device.getNameAddress();
            port = device.getPort();
        }

        SynchronousCommandProcessor commandProcessor = new SynchronousCommandProcessor();

        HttpRequestMessage httpRequestMessage = RequestUtility.createASDMRequest(device, parameters);

        if (httpRequestMessage != null) {

            ConnectFuture connectFuture = http_s_Connector.connect(new InetSocketAddress(ipAddress, port), new SessionInitializer(device, command, commandProcessor, httpRequestMessage, false, null, trustManager, parameters));

            HttpConnectionTimeoutTask task = new HttpConnectionTimeoutTask(device, command, commandProcessor, connectFuture);

            taskScheduler.executeTaskOnce(task, connectionTimeout);

            Object obj = null;

            try {
                while (!commandProcessor.isDone()) {
                    Thread.sleep(synchronous_sleep_interval);

                }
                obj = commandProcessor.get();
            } catch (InterruptedException e) {
                throw new CommunicationException(CommunicationExceptionEnum.UNKNOWN_ERROR, e);

            } catch (ExecutionException e) {
                throw new CommunicationException(CommunicationExceptionEnum.UNKNOWN_ERROR, e);

            }

            if (obj instanceof Throwable) {
                if (obj instanceof CommunicationException) {

                    CommunicationException th = (CommunicationException) obj;

                    throw th;

                } else {
                    Exception e = (Exception) obj;
                    throw new CommunicationException(CommunicationExceptionEnum.UNKNOWN_ERROR, e);

                }

            } else {
                return (String) obj;
            }
        }

        else {

            CommunicationException exception = new CommunicationException(CommunicationExceptionEnum.AUTHENTICATION_ERROR, "");
            throw exception;

        }

    }

    /**
     * Closes each managed session immediately, without flushing pending writes, and waits for each
     * close in turn. It then disposes the connector without awaiting its termination and stops the
     * timeout scheduler. The connector is built only in the static initializer, so the service
     * cannot be used for new requests afterwards.
     */
    @Override
    public boolean shutdown() {

        Map<Long, IoSession> sessionMap = http_s_Connector.getManagedSessions();

        for (IoSession session : sessionMap.values()) {
            CloseFuture future = session.close(true);

            future.awaitUninterruptibly();

            LogUtil.debug(CommunicationEngineServiceImpl.class, "closed session for " + future.getSession().getRemoteAddress());

        }

        http_s_Connector.dispose(false);
        // isDisposed() is appended with no separator, so the message ends in true or false.
        LogUtil.error(CommunicationEngineServiceImpl.class, "closed communication engine" + http_s_Connector.isDisposed());

        taskScheduler.shutDown();

        return true;
    }

    /**
     * Manual driver that issues two asynchronous ASDM requests with logging processors; device,
     * trust manager and parameters are all null.
     */
    public static void main(String[] args) throws Exception {
        CommunicationEngineServiceImpl commEngine = (CommunicationEngineServiceImpl) CommunicationEngineServiceImpl.getCommunicationEngineService();

        Device device = null;

        // The processor turns caching off, so the cache check passes with a null cache, and it
        // logs responses and failures.
        commEngine.executeASDMHandler(device, new CommandProcessorInterface() {

            @Override
            public boolean shouldResponseBeCached() {
                return false;
            }

            @Override
            public void processResponse(Device device, String command, String response) {
                LogUtil.info(getClass().getName(), response);

            }

            @Override
            public void processException(Device device, String command, Throwable ex) {
                LogUtil.error(getClass().getName(), command + " failed", ex);

            }

            @Override
            public CommunicationCacheInterface getCacheReference() {
                return null;
            }
        }, "ASDM_HANDLER", null, null);

        // Same as the first call except for the command string.
        commEngine.executeASDMHandler(device, new CommandProcessorInterface() {

            @Override
            public boolean shouldResponseBeCached() {
                return false;
            }

            @Override
            public void processResponse(Device device, String command, String response) {
                LogUtil.info(getClass().getName(), response);

            }

            @Override
            public void processException(Device device, String command, Throwable ex) {
                LogUtil.error(getClass().getName(), command + " failed", ex);

            }

            @Override
            public CommunicationCacheInterface getCacheReference() {
                return null;
            }
        }, "this is ASDM_HANDLER", null, null);

    }

  /**
   * One-shot Future holding the single result of an immediate call: a response string or a
   * Throwable. The fields are volatile, so the polling thread sees the update.
   */
  class SynchronousCommandProcessor implements CommandProcessorInterface, Future<Object>{
	  /**
	   * Holds a String after processResponse or a Throwable after processException; a later
	   * callback overwrites an earlier value.
	   */
	  volatile Object response;
	  /**
	   * Set after response in both callbacks; because both fields are volatile, a thread that
	   * reads isDone as true also sees the response written before it.
	   */
	  volatile boolean isDone = false;
	 
	/**
	 * Never caches, matching the false and null cache the immediate methods pass to
	 * SessionInitializer.
	 */
	@Override
	public boolean shouldResponseBeCached() {
		return false;
	}

	@Override
	public CommunicationCacheInterface getCacheReference() {
		return null;
	}

	@Override
	public void processResponse(Device device, String command, String response) {
		this.response  = response;
		isDone = true;
	}

	@Override
	public void processException(Device device, String command, Throwable ex) {
		this.response = ex;
		isDone = true;		
	}

	/**
	 * Cancellation is not supported, and isCancelled agrees by always returning false.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {		
		return false;
	}

	/**
	 * Returns without waiting, so before completion it yields null; the immediate methods call it
	 * only after isDone turns true.
	 */
	@Override
	public Object get() throws InterruptedException, ExecutionException {		
		return this.response;
	}

	/**
	 * Returns null without waiting or throwing; the immediate methods use only the untimed get.
	 */
	@Override
	public Object get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {			
		return null;
	}

	@Override
	public boolean isCancelled() {		
		return false;
	}

	@Override
	public boolean isDone() {		
		return isDone;
	}

	  
  }
}
