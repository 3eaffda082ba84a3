package com.cisco.smx.ui.report;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.dispatcher.EventServerResponseManager;
import com.cisco.smx.reporting.query.EventServerRequestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * The query server's handler with the reporting UI and event viewer under /ui/, next to the
 * default dispatchers.
 */
public class ReportsUIRequestHandler extends EventServerRequestHandler implements ApplicationContextAware {

	private static final String CLASSNAME = ReportsUIRequestHandler.class.getName();
	private static final String MESSAGES_FILE = "ui-messages.properties";

	/** Set by initNonDefaultDispatchers inside the super constructor, so it has no initialiser. */
	private ReportsUIRequestDispatcher uiDispatcher;

	public ReportsUIRequestHandler() {
		super();
		// Messages are loaded after super(), so nothing built in the super constructor can see
		// them during construction.
		loadMessages();
	}

	@Override
	protected void initNonDefaultDispatchers(EventServerResponseManager responseManager) {
		// The default set of non-default dispatchers comes first, then the /ui/ dispatcher.
		super.initNonDefaultDispatchers(responseManager);
		uiDispatcher = new ReportsUIRequestDispatcher("/ui/", responseManager);
		_dispatchers.add(uiDispatcher);
	}

	/** Builds the UI request handler, which loads every report descriptor. */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// uiDispatcher already exists here, because the super constructor created it.
		uiDispatcher.setApplicationContext(applicationContext);
	}

	/** The UI message texts become System properties; properties already set (-D) are kept. */
	private void loadMessages() {
		Properties messages = new Properties();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(MESSAGES_FILE)) {
			messages.load(in);
		} catch (IOException e) {
			LogUtil.error(CLASSNAME, "Could not read " + MESSAGES_FILE, e);
		}
		for (String key : messages.stringPropertyNames()) {
			if (System.getProperty(key) == null) {
				System.setProperty(key, messages.getProperty(key));
			}
		}
	}
}
