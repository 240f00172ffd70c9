package com.vallanor.impay.activity;

import android.os.Bundle;

import com.vallanor.impay.base.DroidBaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * A web page (the "url" extra) under a title bar that the page sets through its plugins (tv_title,
 * btn_add).
 */
public class CordovaViewActivity extends DroidBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cordova_view);
		loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
