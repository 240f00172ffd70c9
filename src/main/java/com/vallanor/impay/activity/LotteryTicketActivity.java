package com.vallanor.impay.activity;

import com.vallanor.impay.ui.shangshuapay.R;

/**
 * The lottery (opened by the home page once the user's identity is verified).
 */
public class LotteryTicketActivity extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.title_lottery;
	}
}
