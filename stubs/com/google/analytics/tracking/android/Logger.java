/* Stand-in for Google Analytics v3's logger: takes the level it is given; nothing is logged. */
package com.google.analytics.tracking.android;

public class Logger {
	public enum LogLevel {
		VERBOSE, INFO, WARNING, ERROR
	}

	public void setLogLevel(LogLevel level) {
	}
}
