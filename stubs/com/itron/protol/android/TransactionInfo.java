/*
 * Stand-in for the card reader vendor's SDK class of the same name: the transaction details the
 * app hands to the reader with a read.
 */
package com.itron.protol.android;

public class TransactionInfo {
}
