package com.vallanor.impay.activity;

import android.os.Bundle;
import android.view.View;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * Tells how to bind the WeChat account that receives payment codes; its button returns to the
 * screen that opened it.
 */
public class BundWxActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bund_wx);
		initTitle(R.string.title_bund_wx);
		findViewById(R.id.btn_bund_wx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
