/*
 * trim strips only characters up to U+0020, so ideographic spaces are not blank.
 */
package com.vallanor.impay.utils;

public class StringUtil {

	/** null、空串或只含空白时返回 true */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
