/*
 * Stand-in for Google Analytics v3's tracker: nothing leaves the device; fields and hits are
 * taken and dropped.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Map;

public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void set(String field, String value) {
	}

	public void send(Map<String, String> hit) {
	}
}
