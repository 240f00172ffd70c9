/*
 * Stand-in for the card reader vendor's SDK type of the same name: the transaction types the app
 * passes to setAmount.
 */
package com.dynamicode.p27.lib.jifu;

public enum CTransType {
	QUERY, TRADE
}
