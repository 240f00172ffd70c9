/*
 * Turns the ordered pairs into the XML body that JFRequest.post sends, with each value escaped by
 * htmlEncode.
 */
package com.vallanor.impay.volleynetwork;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * Builds the request form "requestXml=&lt;xml&gt;": one element per pair under the root.
 */
public class RequestString {

	public String getRequestString(Context context, List<String[]> list) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><JFPay>");
		for (String[] pair : list) {
			xml.append('<').append(pair[0]).append('>');
			// A null value becomes an empty element: {"a", null} gives <a></a>.
			xml.append(TextUtils.htmlEncode(pair[1] == null ? "" : pair[1]));
			xml.append("</").append(pair[0]).append('>');
		}
		xml.append("</JFPay>");
		return "requestXml=" + xml;
	}
}
