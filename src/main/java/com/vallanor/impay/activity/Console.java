package com.vallanor.impay.activity;

import android.webkit.JavascriptInterface;

import com.vallanor.impay.utils.LogUtil;

/**
 * The object web pages log through (exposed to them as "console"): their messages go to the log.
 */
public class Console {
	private static final String TAG = "Console";

	@JavascriptInterface
	public void log(String msg) {
		LogUtil.printInfo(TAG, msg);
	}
}
