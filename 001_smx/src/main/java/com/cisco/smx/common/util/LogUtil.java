/*
 * Defines FATAL to TRACE as java.util.logging Levels and sends each
 * fatal/error/warn/info/debug/trace overload through one private log method. That method names the
 * logger after the given Class's name, or after the String value of any other argument. The
 * logException methods write at ERROR, either to the root "com.cisco.smx" logger or to a logger
 * passed in. The varargs overloads join their parts into one message and take a trailing Throwable
 * as the thrown cause.
 */
package com.cisco.smx.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging facade over java.util.logging. The first argument of the
 * log methods is a class name String or a Class.
 */
public final class LogUtil {

	/**
	 * Level's constructor is protected, so a subclass is needed to create the extra FATAL level.
	 */
	private static final class LogLevel extends Level {
		private static final long serialVersionUID = 1L;

		LogLevel(String name, int value) {
			super(name, value);
		}
	}

	/**
	 * SEVERE is 1000, so FATAL is 1100 and passes any logger or handler that lets SEVERE through.
	 */
	public static final Level FATAL = new LogLevel("FATAL", Level.SEVERE.intValue() + 100);
	public static final Level ERROR = Level.SEVERE;
	public static final Level WARN = Level.WARNING;
	public static final Level INFO = Level.INFO;
	public static final Level DEBUG = Level.FINE;
	public static final Level TRACE = Level.FINEST;

	private static final String ROOT_LOGGER = "com.cisco.smx";
	/**
	 * The dotted name makes java.util.logging treat this logger as a child of the root name.
	 */
	private static final String SYS_LOGGER = "com.cisco.smx.systemevent";

	private LogUtil() {
	}

	public static Logger getLogger() {
		return Logger.getLogger(ROOT_LOGGER);
	}

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}

	public static Logger getSysLogger() {
		return Logger.getLogger(SYS_LOGGER);
	}

	/**
	 * The name is used as given, so for a class it must be its getName() to match the logger that
	 * log() uses.
	 */
	public static boolean isLoggable(String clazz, Level level) {
		return getLogger(clazz).isLoggable(level);
	}

	/** Maps a level name of the event type catalog ("info", "debug", ...) to a Level. */
	public static Level mapLogLevel(String level) {
		// Trimming and lower-casing map " Warning " to WARN; "info" and any unrecognized name
		// yield INFO.
		switch (level.trim().toLowerCase()) {
		case "fatal":
			return FATAL;
		case "error":
			return ERROR;
		case "warn":
		case "warning":
			return WARN;
		case "debug":
			return DEBUG;
		case "trace":
			return TRACE;
		default:
			return INFO;
		}
	}

	public static void logException(Throwable t) {
		logException(getLogger(), t);
	}

	public static void logException(Logger logger, Throwable t) {
		// The message is the throwable's toString(), e.g. "java.io.IOException: disk full", with
		// the stack trace attached.
		logger.log(ERROR, String.valueOf(t), t);
	}

	public static void logException(String message, Throwable t) {
		getLogger().log(ERROR, message, t);
	}

	private static String name(Object clazz) {
		// Any non-Class argument, null included, gives its String.valueOf text, so a null names
		// the logger "null".
		return clazz instanceof Class ? ((Class<?>) clazz).getName() : String.valueOf(clazz);
	}

	private static void log(Level level, Object clazz, String message, Throwable t) {
		String name = name(clazz);
		Logger logger = getLogger(name);
		// The check comes first, so disabled levels skip logp. logp records the name as the source
		// class with no method, so the handler does not look for a caller.
		if (logger.isLoggable(level)) {
			logger.logp(level, name, null, message, t);
		}
	}

	private static void log(Level level, Object clazz, Object[] parts) {
		int n = parts.length;
		Throwable t = null;
		// A last part that is null or a Throwable becomes the cause and is left out of the text.
		// For example, parts ("read ", 5, " rows", ex) give "read 5 rows" with ex; any other null
		// prints as "null".
		if (n > 0 && (parts[n - 1] == null || parts[n - 1] instanceof Throwable)) {
			t = (Throwable) parts[--n];
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(parts[i]);
		}
		log(level, clazz, sb.toString(), t);
	}

	public static void fatal(Object clazz, String message) {
		log(FATAL, clazz, message, null);
	}

	public static void fatal(Object clazz, String message, Throwable t) {
		log(FATAL, clazz, message, t);
	}

	public static void fatal(Object clazz, Throwable t) {
		log(FATAL, clazz, String.valueOf(t), t);
	}

	/**
	 * Overload resolution prefers the String and Throwable forms, so this form runs only for other
	 * argument lists, such as two Strings.
	 */
	public static void fatal(Object clazz, Object... parts) {
		log(FATAL, clazz, parts);
	}

	public static void error(Object clazz, String message) {
		log(ERROR, clazz, message, null);
	}

	public static void error(Object clazz, String message, Throwable t) {
		log(ERROR, clazz, message, t);
	}

	public static void error(Object clazz, Throwable t) {
		log(ERROR, clazz, String.valueOf(t), t);
	}

	public static void error(Object clazz, Object... parts) {
		log(ERROR, clazz, parts);
	}

	public static void warn(Object clazz, String message) {
		log(WARN, clazz, message, null);
	}

	public static void warn(Object clazz, String message, Throwable t) {
		log(WARN, clazz, message, t);
	}

	public static void warn(Object clazz, Throwable t) {
		log(WARN, clazz, String.valueOf(t), t);
	}

	public static void warn(Object clazz, Object... parts) {
		log(WARN, clazz, parts);
	}

	public static void info(Object clazz, String message) {
		log(INFO, clazz, message, null);
	}

	public static void info(Object clazz, String message, Throwable t) {
		log(INFO, clazz, message, t);
	}

	public static void info(Object clazz, Throwable t) {
		log(INFO, clazz, String.valueOf(t), t);
	}

	public static void info(Object clazz, Object... parts) {
		log(INFO, clazz, parts);
	}

	public static void debug(Object clazz, String message) {
		log(DEBUG, clazz, message, null);
	}

	public static void debug(Object clazz, String message, Throwable t) {
		log(DEBUG, clazz, message, t);
	}

	public static void debug(Object clazz, Throwable t) {
		log(DEBUG, clazz, String.valueOf(t), t);
	}

	public static void debug(Object clazz, Object... parts) {
		log(DEBUG, clazz, parts);
	}

	public static void trace(Object clazz, String message) {
		log(TRACE, clazz, message, null);
	}

	public static void trace(Object clazz, String message, Throwable t) {
		log(TRACE, clazz, message, t);
	}

	public static void trace(Object clazz, Throwable t) {
		log(TRACE, clazz, String.valueOf(t), t);
	}

	public static void trace(Object clazz, Object... parts) {
		log(TRACE, clazz, parts);
	}
}
