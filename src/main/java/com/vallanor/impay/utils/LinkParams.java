package com.vallanor.impay.utils;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Reads what a link brings into an object whose field names are the link's query names (by Gson);
 * fields the link does not name keep their defaults.
 */
public class LinkParams {

	public static <T> T read(Uri link, Class<T> type) {
		JsonObject fields = new JsonObject();
		for (String name : link.getQueryParameterNames()) {
			fields.addProperty(name, link.getQueryParameter(name));
		}
		return new Gson().fromJson(fields, type);
	}
}
