package com.vallanor.impay.activity;

import com.vallanor.impay.ui.shangshuapay.R;

/**
 * The withdrawal account: the bound cards it is handed (bankInfo) and the rest of what it is handed.
 */
public class RecvBankListActivity extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.title_recv_bank_list;
	}
}
