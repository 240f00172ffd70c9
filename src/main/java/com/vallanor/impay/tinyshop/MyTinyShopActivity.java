package com.vallanor.impay.tinyshop;

import com.vallanor.impay.activity.PlainScreen;
import com.vallanor.impay.ui.shangshuapay.R;

/**
 * The user's shop ("我的福店"); shows what it is handed.
 */
public class MyTinyShopActivity extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.title_my_tiny_shop;
	}
}
