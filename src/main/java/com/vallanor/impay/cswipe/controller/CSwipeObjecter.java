package com.vallanor.impay.cswipe.controller;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One card reader of the raw list swipelistinfo: its type id, name, Bluetooth name heads, transport
 * ("audio" or "bluetooth"), data head, and the title, short name and icon names the swiper
 * screen shows.
 */
public class CSwipeObjecter {
	public int swipe_type_id;
	public String swipe_name;
	public String[] swipe_filter_head;
	public String swipe_transport_type;
	public String swipe_data_head;
	public String swipe_title;
	public String swipe_short_name;
	public String[] swipe_icons;

	/**
	 * The readers of the raw list in its order; a missing field throws.
	 */
	public ArrayList<CSwipeObjecter> getCSwipeObjecter(Context context, CSwipeGetResourcer resourcer) throws Exception {
		ArrayList<CSwipeObjecter> list = new ArrayList<CSwipeObjecter>();
		for (JSONObject json : resourcer.rawToJson(context)) {
			CSwipeObjecter swipe = new CSwipeObjecter();
			swipe.swipe_type_id = json.getInt("swipe_type_id");
			swipe.swipe_name = json.getString("swipe_name");
			swipe.swipe_filter_head = toStrings(json.getJSONArray("swipe_filter_head"));
			swipe.swipe_transport_type = json.getString("swipe_transport_type");
			swipe.swipe_data_head = json.getString("swipe_data_head");
			swipe.swipe_title = json.getString("swipe_title");
			swipe.swipe_short_name = json.getString("swipe_short_name");
			swipe.swipe_icons = toStrings(json.getJSONArray("swipe_icons"));
			list.add(swipe);
		}
		return list;
	}

	private static String[] toStrings(JSONArray array) throws Exception {
		String[] strings = new String[array.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = array.getString(i);
		}
		return strings;
	}
}
