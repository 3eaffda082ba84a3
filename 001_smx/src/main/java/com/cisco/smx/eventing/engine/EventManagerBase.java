package com.cisco.smx.eventing.engine;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.sharedbuffer.DeviceEventSharedBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.xml.sax.InputSource;

/**
 * <code>EventManagerBase</code><br>
 * Sets up the Spring application context and runs the Event System.
 *
 */
public abstract class EventManagerBase {
	/**
	 * Base for launchers: builds the Spring context from an engine file and wires the event system
	 * into the shared buffer.
	 */
	private static final String clazz = EventManagerBase.class.getName();
	
	@Autowired
	protected ApplicationContext context;

	// bean obtained from the Spring context
	protected EvEventSystem evSystem = null;

	protected EventManagerBase() {
		// prefer IPV6 without checking each time if stack is ipv6 or
		// not
		System.setProperty("java.net.preferIPv4Stack", "false");
		// Set in the constructor so they apply before any networking classes read them.
		System.setProperty("java.net.preferIPv6Addresses", "true");
	}

	protected ApplicationContext getApplicationContext() {
		return context;
	}

	/**
	 * Must run before configure, which looks beans up in the context this creates.
	 */
	protected void initContext(String engineFile)
			throws BeanDefinitionStoreException, FileNotFoundException {
		File tempEngineFile = new File(engineFile);
		context = new GenericApplicationContext();

		// Create an XML reader for the given input stream
		XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(
				(BeanDefinitionRegistry) context);
		// A file on disk takes priority and is validated against its XSD; otherwise the same name
		// is resolved on the classpath without that explicit validation mode.
		if (tempEngineFile.exists()) {
			// turn on the validation of the engine file
			xmlReader
					.setValidationMode(XmlBeanDefinitionReader.VALIDATION_XSD);
			// The stream opened here is not closed by this method.
			xmlReader.loadBeanDefinitions(new InputSource(new FileInputStream(
					tempEngineFile)));
			// Now that all the bean definitions have been obtained,
			// initialize the Application Context
			((GenericApplicationContext) context).refresh();
		} else {
			// fall back to loading the engine file from the classpath
			ClassPathResource c = new ClassPathResource(engineFile,
					EventManagerBase.class.getClassLoader());
			xmlReader.loadBeanDefinitions(c);
			// Now that all the bean definitions have been obtained,
			// initialize the Application Context
			((GenericApplicationContext) context).refresh();
		}
	}

	/**
	 * Looks up the Event System and the shared buffer in the application
	 * context and connects them.
	 *
	 * @param engineFile
	 *            the engine configuration file
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @throws Exception
	 *             if the Event System fails to initialize.
	 */
	public void configure(String engineFile, String host, int port)
			throws Exception {

		LogUtil.info(clazz, "Engine File : " + engineFile + " Host : " + host + " Port : " + port);
		try {
			// Both bean names must exist in the engine file; any lookup or cast failure is logged
			// and rethrown so startup stops.
			this.evSystem = (com.cisco.smx.eventing.engine.EvEventSystem) context
					.getBean("eventSystem");

			// Update the Shared Buffer with the Event System instance
			DeviceEventSharedBuffer evSharedBuffer = (DeviceEventSharedBuffer) context.getBean("sharedBuffer");			
			evSharedBuffer.setSystem(evSystem);
		} catch (Exception ex) {
			// No point running without an event system!
			LogUtil.error(clazz, "Failed to initialze the Event System", ex);

			throw ex;
		}
	}

	public void startEvSystem() {
		// Runs on the calling thread, so whatever comes after only executes once run returns.
		evSystem.run();
		Map<Integer, Object> fieldMap = new HashMap<Integer, Object>();

		fieldMap.put(21020, 					
				EvEventSystem.getInstance().getEventServerDisplayName());

	}

	public void shutdown() {
		this.shutdown(0);
	}

	/**
	 * Order: stop the event system, run the subclass hook, then optionally wait sleepPeriod
	 * milliseconds; zero or negative skips the wait.
	 */
	public void shutdown(int sleepPeriod) {
		LogUtil.info(clazz, "Shutdown called");
		Map<Integer, Object> fieldMap = new HashMap<Integer, Object>();
		// Calls EvEventSystem.getInstance() even when evSystem is null, before the null check
		// below.
		fieldMap.put(21020, EvEventSystem.getInstance().getEventServerDisplayName());
		Thread.yield();

		if (this.evSystem != null) {
			evSystem.shutdown();
		}
		postEvSystemShutdown();
		if (sleepPeriod > 0) {
			try {
				Thread.sleep(sleepPeriod);
			} catch (InterruptedException e) {
				LogUtil.warn(clazz, "Shutdown wait interrupted");
			}
		}
	}

	/**
	 * Called on every shutdown, whether or not an event system was configured.
	 */
	protected abstract void postEvSystemShutdown();
}
