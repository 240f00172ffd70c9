/*
 * Stand-in for the Itron SDK class of the same name: the currency code, e.g. 0156, part of a TransactionInfo.
 */
package com.itron.protol.android;

public class TransationCurrencyCode {
	private String code;

	public void setCode(String code) {
		this.code = code;
	}
}
