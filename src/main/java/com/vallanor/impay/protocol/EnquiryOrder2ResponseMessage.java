package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The partner's order as EnquiryOrder2 answers it:
 * {"orderStatus":"0","feeCode":"68","orderId":...,"orderAmt":"12.34"} (amount in yuan). A field the
 * answer lacks stays null.
 */
public class EnquiryOrder2ResponseMessage {
	private JSONObject order = new JSONObject();

	public void parseResponse(String json) throws ParseException {
		order = (JSONObject) new JSONParser().parse(json);
	}

	private String field(String name) {
		Object value = order.get(name);
		return value == null ? null : String.valueOf(value);
	}

	public String getOrderStatus() {
		return field("orderStatus");
	}

	public String getFeeCode() {
		return field("feeCode");
	}

	public String getOrderId() {
		return field("orderId");
	}

	public String getOrderAmt() {
		return field("orderAmt");
	}
}
