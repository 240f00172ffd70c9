/*
 * Stand-in for the Itron SDK class of the same name: the transaction type, e.g. 00, part of a TransactionInfo.
 */
package com.itron.protol.android;

public class TransationType {
	private String type;

	public void setType(String type) {
		this.type = type;
	}
}
