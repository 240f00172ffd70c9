package com.vallanor.impay.scan;

import com.vallanor.impay.activity.PlainScreen;
import com.vallanor.impay.ui.shangshuapay.R;

/**
 * The code scanner: the screen that opened it (type).
 */
public class ScanActivity extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.title_scan;
	}
}
