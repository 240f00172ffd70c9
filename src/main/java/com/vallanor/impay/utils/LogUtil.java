/*
 * Writes info and error lines to Android's log. The one-argument forms and a null tag both use
 * "impay", and a null message is logged as "null".
 */
package com.vallanor.impay.utils;

import android.util.Log;

/**
 * 日志输出，默认标签 "impay"。
 */
public class LogUtil {
	private static final String TAG = "impay";

	public static void printInfo(String msg) {
		printInfo(TAG, msg);
	}

	public static void printInfo(String tag, String msg) {
		Log.i(tag == null ? TAG : tag, String.valueOf(msg));
	}

	public static void printError(String msg) {
		printError(TAG, msg);
	}

	public static void printError(String tag, String msg) {
		Log.e(tag == null ? TAG : tag, String.valueOf(msg));
	}
}
