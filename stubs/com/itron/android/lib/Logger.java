/*
 * Stand-in for the Itron SDK's Logger: the SDK's debug switch; while it is on, the stand-in
 * reader logs what it is asked to do.
 */
package com.itron.android.lib;

import android.util.Log;

public class Logger {
	private static volatile boolean debug;
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}

	/** Turns the SDK's debug logging on or off, for every logger. */
	public void setDebug(boolean on) {
		debug = on;
	}

	public void debug(String message) {
		if (debug) {
			Log.d(tag, message);
		}
	}
}
