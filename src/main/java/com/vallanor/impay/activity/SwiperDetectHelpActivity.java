package com.vallanor.impay.activity;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * Tells what to check when the card reader is not recognised.
 */
public class SwiperDetectHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swiper_detect_help);
		initTitle(R.string.title_swiper_detect_help);
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
