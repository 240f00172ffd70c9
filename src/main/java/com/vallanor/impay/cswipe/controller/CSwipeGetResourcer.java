/*
 * Reads the raw resource swipelistinfo as UTF-8 text, parses it as a JSON object and returns the
 * elements of its "swipe_config" array as separate JSONObjects, in array order.
 */
package com.vallanor.impay.cswipe.controller;

import android.content.Context;

import com.vallanor.impay.ui.shangshuapay.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSwipeGetResourcer  {
	public ArrayList<JSONObject> rawToJson(Context context) throws Exception{
		ArrayList<JSONObject> jsonobjectList=new ArrayList<JSONObject>();
		try {
			JSONArray rawJsonArr = new JSONObject(getFromRaw(context)).getJSONArray("swipe_config");
			for (int i = 0; i < rawJsonArr.length(); i++) {
				jsonobjectList.add(rawJsonArr.getJSONObject(i));
			}
		} catch (JSONException e) {
			throw new Exception("xml数据异常，检查包括：','、结构和大小写。");
		}
		return jsonobjectList;
	}
	
	private String getFromRaw(Context context){
		String result = "";
		try (InputStream in = context.getResources().openRawResource(
					R.raw.swipelistinfo)) {
			// The buffer is sized from available() and filled by a single read; a failure is
			// printed and leaves the result as "".
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
