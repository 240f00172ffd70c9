/*
 * Stores single strings in the SETTINGINFOS preferences, the same file where CryptoUtils keeps its
 * transLogNo serial. commit writes synchronously, and a missing key reads as "".
 */
package com.vallanor.impay.utils;

import android.content.Context;

/**
 * 保存和读取 SETTINGINFOS 中的单个字符串。
 */
public class JFpalPreferenceUtils {
	private static final String SETTINGS = "SETTINGINFOS";

	public static void saveSingleString(Context context, String key, String value) {
		context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/** 没有保存过时返回 "" */
	public static String getSingelString(Context context, String key) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(key, "");
	}
}
