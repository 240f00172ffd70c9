/*
 * Parses one bound-card page with json-simple. It keeps the page's bankCount and appends each
 * bankInfo entry to a list that the getter hands out as is.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;

/**
 * One page of the user's bound bank cards:
 * {"isLast":"1","bankCount":"1","bankInfo":[{"cardIdx":"00","bindType":"01","bankName":...,"cardNo":...}]}.
 * Until a page is parsed it holds no cards.
 */
public class BankQueryResponseMessage {
	private int bankCount = 0;
	private ArrayList<JSONObject> bankInfoList = new ArrayList<JSONObject>();

	public void parseResponse(String json) throws ParseException {
		JSONObject page = (JSONObject) new JSONParser().parse(json);
		// bankCount must be numeric text, or NumberFormatException is thrown. Entries are
		// appended, so a second parse adds to the earlier cards while the count is replaced.
		bankCount = Integer.parseInt(String.valueOf(page.get("bankCount")));
		for (Object info : (JSONArray) page.get("bankInfo")) {
			bankInfoList.add((JSONObject) info);
		}
	}

	public int getBankCount() {
		return bankCount;
	}

	public ArrayList<JSONObject> getBankInfoList() {
		return bankInfoList;
	}
}
