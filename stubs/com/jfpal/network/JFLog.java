/*
 * Stand-in for outside code (the jfpal network library's logger): JFLog.e writes an error line
 * to android.util.Log.
 */
package com.jfpal.network;

import android.util.Log;

public class JFLog {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
