/*
 * Stand-in for Google Analytics v3's tracker: nothing leaves the device; each hit sent is kept,
 * with the fields set before it, in getSentHits().
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();
	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void set(String field, String value) {
		fields.put(field, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		sentHits.add(sent);
	}

	public List<Map<String, String>> getSentHits() {
		return sentHits;
	}
}
