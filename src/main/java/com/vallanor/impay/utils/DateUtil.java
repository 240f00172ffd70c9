/*
 * Formats the current moment in the default time zone. A fresh SimpleDateFormat per call shares no
 * formatter across threads.
 */
package com.vallanor.impay.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** 当前日期，yyyyMMdd */
	public static String getCurrentTimeFormType1() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** 当前时间，HHmmss */
	public static String getCurrentTimeFormType2() {
		return new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
	}
}
