package com.vallanor.impay.activity;

import com.vallanor.impay.ui.shangshuapay.R;

/**
 * The state of the real-name check; it is handed nothing.
 */
public class RealNameAuthStatusActivity extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.title_real_name_auth_status;
	}
}
