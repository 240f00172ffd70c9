package com.vallanor.impay.utils.jsonadapter;

import com.google.gson.Gson;

/**
 * Reads JSON text into the app's data classes (Gson).
 */
public class HttpJsonAdapter {
	private static HttpJsonAdapter instance;
	private final Gson gson = new Gson();

	public static synchronized HttpJsonAdapter getInstance() {
		if (instance == null) {
			instance = new HttpJsonAdapter();
		}
		return instance;
	}

	/** The object of the class the JSON text describes; null for empty text. */
	public <T> T get(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
