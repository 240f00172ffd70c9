/*
 * Stand-in for the controller of the Yifeng Bluetooth card reader (keypad); no device is driven.
 * The reader takes the same calls and gives the same answers as the ST reader, so its stand-in is
 * STController's under the Yifeng KSN.
 */
package com.yifeng.reader;

import android.content.Context;

import com.st.reader.STController;

public class YifengController extends STController {

	public YifengController(Context context, Listener listener) {
		super(context, "5946000000000001", listener);
	}
}
