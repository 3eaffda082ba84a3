package com.cisco.smx.eventing.engine;

import com.cisco.smx.common.util.LogUtil;

import java.util.logging.LogManager;

import org.springframework.context.ConfigurableApplicationContext;

/**
 * Launcher of the event server: builds the Spring context from the engine file and starts the
 * event system. Usage: {@code EventManager [engineFile [host [port]]]}.
 */
public class EventManager extends EventManagerBase {

	private static final String clazz = EventManager.class.getName();

	/**
	 * How long the shutdown hook lets the stopped component threads finish (the store reader
	 * closes its partition) before the JVM halts.
	 */
	private static final int SHUTDOWN_WAIT_MS = 5000;

	/**
	 * The JDK's own shutdown hook resets the log manager while the shutdown hook below still
	 * logs, which would drop "Shutdown called" and the rest; this one keeps its handlers until
	 * the launcher's hook closes them.
	 */
	public static class KeepHandlersLogManager extends LogManager {
		@Override
		public void reset() {
		}

		void close() {
			super.reset();
		}
	}

	public static void main(String[] args) {
		// Must run before anything touches java.util.logging, because the JDK reads this property
		// only when the log manager is first created.
		System.setProperty("java.util.logging.manager", KeepHandlersLogManager.class.getName());
		String engineFile = args.length > 0 ? args[0] : "engine.xml";
		String host = args.length > 1 ? args[1] : "127.0.0.1";
		// A non-numeric port throws NumberFormatException here, before the try below.
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 4466;

		final EventManager manager = new EventManager();
		try {
			manager.initContext(engineFile);
			manager.configure(engineFile, host, port);
		} catch (Exception e) {
			// shutdown() would need the event system, so nothing is stopped here.
			LogUtil.error(clazz, "Cannot start the event server: " + e.getMessage());
			System.exit(1);
		}
		// The hook is registered only after a successful start, so a failed start exits without
		// running shutdown.
		Runtime.getRuntime().addShutdownHook(new Thread("EventManagerShutdown") {
			@Override
			public void run() {
				manager.shutdown(SHUTDOWN_WAIT_MS);
				// Handlers close only after shutdown has logged. The check fails when another log
				// manager was created before main set the property.
				if (LogManager.getLogManager() instanceof KeepHandlersLogManager) {
					((KeepHandlersLogManager) LogManager.getLogManager()).close();
				}
			}
		});
		manager.startEvSystem();
	}

	/**
	 * Closes the Spring context so that the beans' destroy methods run.
	 */
	@Override
	protected void postEvSystemShutdown() {
		((ConfigurableApplicationContext) context).close();
	}
}
