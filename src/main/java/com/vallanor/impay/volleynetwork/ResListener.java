package com.vallanor.impay.volleynetwork;

import com.vallanor.impay.xml.IpayXMLData;

/**
 * Answer of a request to the payment server: the parsed answer on success ("0000"), else the
 * result code (empty when the server could not be reached or its answer could not be read) and
 * its message.
 */
public interface ResListener {
	void onSucceed(IpayXMLData xmlData);

	void onError(String code, String message);

	/** An answer with a failure code; by default its code and message go to onError. */
	default void onFailure(IpayXMLData xmlData) {
		onError(xmlData.getResultValue(), xmlData.getResultMessage());
	}
}
