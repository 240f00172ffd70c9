/*
 * Holds one server answer as a name-to-text map that parse fills, with one getter per known field;
 * each getter returns null when the answer lacks that field. JFRequest parses every answer and
 * compares getResultValue with SUCCESS to choose the callback. clone copies the map, so a copy and
 * its source stop sharing entries.
 */
package com.vallanor.impay.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;

/**
 * The server's answer: an XML document whose root holds one element per field, among them the
 * application name, the result code (respCode, "0000" is success), its message (respDesc) and,
 * for lists, a JSON text (jsonData).
 */
public class IpayXMLData implements Cloneable {

	public static final String SUCCESS = "0000";

	/**
	 * Insertion-ordered, so fields keep document order; a repeated element name replaces the
	 * earlier text but keeps its first position.
	 */
	private LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

	/**
	 * Reads every element under the root into the fields, in document order.
	 */
	public static IpayXMLData parse(String xml) throws XmlPullParserException, IOException {
		IpayXMLData data = new IpayXMLData();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// The root is at depth 1, so depth 2 picks its direct children: for
		// <JFPay><respCode>0000</respCode></JFPay> the map gets respCode=0000, and the root itself
		// is skipped.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				String name = parser.getName();
				// nextText leaves the parser on the element's end tag. It throws when the element
				// holds child elements, and JFRequest reports that as an unreadable answer.
				data.fields.put(name, parser.nextText());
			}
		}
		return data;
	}

	public String getApplication() {
		return fields.get("application");
	}

	public String getResultValue() {
		return fields.get("respCode");
	}

	public String getResultMessage() {
		return fields.get("respDesc");
	}

	public String getJSONData() {
		return fields.get("jsonData");
	}

	public String getAvailableBalance() {
		return fields.get("availableBalance");
	}

	public String getBalanceB() {
		return fields.get("balanceB");
	}

	public String getBalanceValue() {
		return fields.get("balanceValue");
	}

	public String getBindStatus() {
		return fields.get("bindStatus");
	}

	public String getCardIdx() {
		return fields.get("cardIdx");
	}

	public String getCardNo() {
		return fields.get("cardNo");
	}

	public String getCreateTime() {
		return fields.get("createTime");
	}

	public String getEmail() {
		return fields.get("email");
	}

	public String getFlag() {
		return fields.get("flag");
	}

	public String getIcData() {
		return fields.get("icData");
	}

	public String getIdentity() {
		return fields.get("identity");
	}

	public String getOrderId() {
		return fields.get("orderId");
	}

	public String getOrderRemarkHash() {
		return fields.get("orderRemarkHash");
	}

	public String getPrintInfo() {
		return fields.get("printInfo");
	}

	/**
	 * Reads the key spelled productId.
	 */
	public String getProductid() {
		return fields.get("productId");
	}

	public String getRealAmt() {
		return fields.get("realAmt");
	}

	public String getRealName() {
		return fields.get("realName");
	}

	public String getReimburseScale() {
		return fields.get("reimburseScale");
	}

	public String getSettlementAccount() {
		return fields.get("settlementAccount");
	}

	public String getSettlementName() {
		return fields.get("settlementName");
	}

	public String getToken() {
		return fields.get("token");
	}

	public String getTransLogNo() {
		return fields.get("transLogNo");
	}

	public String getType() {
		return fields.get("type");
	}

	public String getUserStatus() {
		return fields.get("userStatus");
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		try {
			IpayXMLData copy = (IpayXMLData) super.clone();
			// The map is cloned separately because the shallow Object.clone would leave both
			// objects sharing one map; its String values are immutable, so copying the references
			// is enough.
			copy.fields = (LinkedHashMap<String, String>) fields.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
