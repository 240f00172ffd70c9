/*
 * Stand-in for the Itron SDK class of the same name: the transaction date, yyMMdd, part of a TransactionInfo.
 */
package com.itron.protol.android;

public class TransactionDateTime {
	private String dateTime;

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
