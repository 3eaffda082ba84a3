/*
 * Builds and starts an embedded Jetty HTTP server on one host and port. Its connector has its own
 * thread pool and accept queue. It serves an optional static resource directory and an optional
 * request handler through a handler list.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public class QueryServer {

	/**
	 * Binds to the loopback address only, with 20 pool threads, an accept queue of 200, an
	 * EventServerRequestHandler and no static resources.
	 */
	public QueryServer(int httpPort) {
		this("127.0.0.1", httpPort, 20, 200, new EventServerRequestHandler(),
				null);
	}

	public QueryServer(String host, int httpPort, int threadPoolSize,
			int acceptQueueSize, AbstractHandler requestHandler,
			String resourceBaseDir) {
		Server server = new Server();

		SelectChannelConnector connector = new SelectChannelConnector();
		connector.setHost(host);
		connector.setPort(httpPort);

		connector.setThreadPool(new QueuedThreadPool(threadPoolSize));
		connector.setName("events");
		connector.setAcceptQueueSize(acceptQueueSize);
		List<Handler> handlerL = new ArrayList<Handler>(2);

		// The resource handler is added first, so the handler list offers each request to the
		// static files before the request handler.
		if (resourceBaseDir != null && resourceBaseDir.length() > 0) {
			ResourceHandler resourceHandler = new ResourceHandler();
			resourceHandler.setDirectoriesListed(true);
			resourceHandler.setWelcomeFiles(new String[] { "index.html" });
			resourceHandler.setResourceBase(resourceBaseDir);
			handlerL.add(resourceHandler);
		}

		if (requestHandler != null) {
			handlerL.add(requestHandler);
		}

		// Reached when the resource directory is null or empty and the request handler is null.
		if (handlerL.size() <= 0) {
			throw new IllegalArgumentException(
					"No request handler is specified!");
		}

		try {
			server.setConnectors(new Connector[] { connector });

			HandlerList handlers = new HandlerList();

			handlers.setHandlers(handlerL.toArray(new Handler[handlerL.size()]));
			server.setHandler(handlers);

			// If the server fails to start, the exception is logged and the whole JVM exits with
			// status 1 instead of throwing to the caller.
			server.start();
		} catch (Exception e) {
			LogUtil.logException(e);
			System.exit(1);
		}
	}
}
