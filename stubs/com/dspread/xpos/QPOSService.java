/*
 * Stand-in for the card reader vendor's SDK class of the same name: only the transaction types
 * the app passes to setAmount. The reader itself is not rebuilt.
 */
package com.dspread.xpos;

public class QPOSService {
	public enum TransactionType {
		GOODS, INQUIRY
	}
}
