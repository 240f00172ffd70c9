package com.vallanor.impay.activity;

import com.vallanor.impay.ui.shangshuapay.R;

/**
 * Binding a withdrawal card (opened when none is bound); shows what it is handed.
 */
public class BankDetailActivity extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.title_bank_detail;
	}
}
