package com.vallanor.impay.activity;

import com.vallanor.impay.ui.shangshuapay.R;

/**
 * The partner's web service the home page's web view icon opens.
 */
public class WebViewActivity extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.title_web_view;
	}
}
