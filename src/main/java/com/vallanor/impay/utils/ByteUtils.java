/*
 * Turns bytes into uppercase hex, two characters per byte. Masking after the shift drops the sign
 * extension, so byte -1 gives "FF".
 */
package com.vallanor.impay.utils;

public class ByteUtils {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 字节数组转大写十六进制字符串，null 返回 "" */
	public static String byteArray2HexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			sb.append(HEX[(data[i] >> 4) & 0x0f]);
			sb.append(HEX[data[i] & 0x0f]);
		}
		return sb.toString();
	}
}
