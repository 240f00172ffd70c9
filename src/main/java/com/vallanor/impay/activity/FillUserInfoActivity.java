package com.vallanor.impay.activity;

import com.vallanor.impay.ui.shangshuapay.R;

/**
 * The real-name form; shows what it is handed (readOnlyFlag).
 */
public class FillUserInfoActivity extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.title_fill_user_info;
	}
}
