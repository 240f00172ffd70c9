/*
 * Stand-in for the Whty Bluetooth SDK's helpers: the hex conversion the reader controller uses,
 * computed for real (lowercase, as the controller expects when it trims the PAN's 'f' pad).
 */
package com.cylalix.bluetoothsdk.util;

public class Utils {

	/** The first len bytes as lowercase hex text. */
	public static String bytesToHexString(byte[] data, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			sb.append(String.format("%02x", data[i] & 0xFF));
		}
		return sb.toString();
	}
}
