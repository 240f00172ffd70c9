/*
 * Stand-in for the card reader vendor's SDK class of the same name: the transaction details the
 * app hands to the reader with a read.
 */
package com.itron.protol.android;

public class TransactionInfo {
	private TransactionDateTime dateTime;
	private TransationTime time;
	private TransationCurrencyCode currencyCode;
	private TransationType type;

	public void setDateTime(TransactionDateTime dateTime) {
		this.dateTime = dateTime;
	}

	public void setTime(TransationTime time) {
		this.time = time;
	}

	public void setCurrencyCode(TransationCurrencyCode currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setType(TransationType type) {
		this.type = type;
	}
}
