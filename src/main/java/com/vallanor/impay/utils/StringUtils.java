/*
 * Offers a blank check and a whole-string Chinese-name match. A name matches with two or more CJK
 * ideographs, or with several runs joined by the middle dot U+00B7; a single character fails.
 */
package com.vallanor.impay.utils;

public class StringUtils {
	/** 两个以上汉字，或用 "·" 隔开的几段汉字（如少数民族姓名） */
	private static final String CHINESE_NAME = "[\u4e00-\u9fa5]{2,}|[\u4e00-\u9fa5]+(\u00b7[\u4e00-\u9fa5]+)+";

	/** null、空串或只含空白时返回 true */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 检查是否为中文姓名 */
	public static boolean checkChineseName(String name) {
		return name != null && name.matches(CHINESE_NAME);
	}
}
