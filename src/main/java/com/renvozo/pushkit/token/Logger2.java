/*
 * Base for optional logging hooks. Each method is empty, so a subclass overrides only the events
 * it needs, and noOp is a ready instance that records nothing.
 */
package com.renvozo.pushkit.token;

public abstract class Logger2 {

	// not null reference for callers convenience and to avoid 'if (logger != null)'
	public static final Logger2 noOp = new Logger2() {
	};

	public void logMessage(String name, String url) {
	}

	public void logError(String errorString, Throwable err) {
	}

	public void logEvent(String params, int tryCount) {
	}

	public void logEventError(String params, int tryCount, Throwable err) {
	}

	public void logDebug(String frame, int some) {
	}

	public void logWarning(String frame, int some) {
	}

	public void logWarningError(String frame, int some, Throwable err) {
	}

	public void logWarnError(String errorString, Throwable err) {
	}

}
