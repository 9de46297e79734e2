package com.renvozo.pushkit.token;

/**
 * All methods are empty defaults; subclasses override only what they record, and noOp discards
 * everything, flush included.
 */
public abstract class Tracker {
	// not null reference for callers convenience and to avoid 'if (logger != null)'
	public static final Tracker noOp = new Tracker() {
	};

	public void recordPair(String key, String value) {
	}

	public void recordDetails(String key1, String value1, String key2, String value2, String key3, String value3) {
	}

	public void recordTriple(String key, String value, String ovalue) {
	}

	public void recordError(String key, Throwable t) {
	}

	public void recordDuration(long ms) {
	}

	public void recordCount(String key, String value, int count) {
	}

	public void flush() {
	};
}
