package com.cisco.smx.eventing.engine;

import com.cisco.smx.common.util.LogUtil;

import org.springframework.context.ConfigurableApplicationContext;

/**
 * Launcher of the event server: builds the Spring context from the engine file and starts the
 * event system. Usage: {@code EventManager [engineFile [host [port]]]}.
 */
public class EventManager extends EventManagerBase {

	private static final String clazz = EventManager.class.getName();

	public static void main(String[] args) {
		String engineFile = args.length > 0 ? args[0] : "engine.xml";
		String host = args.length > 1 ? args[1] : "127.0.0.1";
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
		Runtime.getRuntime().addShutdownHook(new Thread("EventManagerShutdown") {
			@Override
			public void run() {
				manager.shutdown();
			}
		});
		manager.startEvSystem();
	}

	/**
	 * Closes the Spring context so that the beans' destroy methods run.
	 */
	@Override
	protected void postEvSystemShutdown() {
		if (context != null) {
			((ConfigurableApplicationContext) context).close();
		}
	}
}
