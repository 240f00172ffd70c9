/*
 * Stand-in for the Itron SDK class of the same name: the transaction time, HHmmss, part of a TransactionInfo.
 */
package com.itron.protol.android;

public class TransationTime {
	private String time;

	public void setTime(String time) {
		this.time = time;
	}
}
