/*
 * Parses one transaction-record page with json-simple. Each parse replaces isLast and
 * transactionCount and appends each transactionInfo entry to the list, which the getter returns
 * without copying.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;

/**
 * One page of transaction records:
 * {"isLast":"1","transactionCount":"2","transactionInfo":[{...},{...}]}. Until a page is parsed
 * it holds no records and counts as the last page.
 */
public class TransactionListResponse {
	private String isLast = "1";
	private int transactionCount = 0;
	private ArrayList<JSONObject> transactionInfoList = new ArrayList<JSONObject>();

	public void parseResponse(String json) throws ParseException {
		JSONObject page = (JSONObject) new JSONParser().parse(json);
		// String.valueOf turns a missing isLast into the text "null", not the default "1".
		isLast = String.valueOf(page.get("isLast"));
		transactionCount = Integer.parseInt(String.valueOf(page.get("transactionCount")));
		JSONArray infos = (JSONArray) page.get("transactionInfo");
		// A missing transactionInfo array makes this loop throw NullPointerException. A later
		// parse keeps the earlier records.
		for (Object info : infos) {
			transactionInfoList.add((JSONObject) info);
		}
	}

	public String getIsLast() {
		return isLast;
	}

	public int getTransactionCount() {
		return transactionCount;
	}

	public ArrayList<JSONObject> getTransactionInfoList() {
		return transactionInfoList;
	}
}
