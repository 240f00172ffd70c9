package com.vallanor.impay.activity;

import com.vallanor.impay.ui.shangshuapay.R;

/**
 * The withdrawal: the bound cards it is handed (bankInfo) and the amounts and kind (drawMoney) it is handed.
 */
public class BusinessToCashActivity2 extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.title_business_to_cash;
	}
}
