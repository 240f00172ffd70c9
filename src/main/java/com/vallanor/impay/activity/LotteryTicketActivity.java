package com.vallanor.impay.activity;

import android.os.Bundle;

import com.vallanor.impay.base.DroidBaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * The lottery (opened by the home page once the user's identity is verified): the bundled lottery
 * page, whose requests ConnectionPlugin sends through this screen.
 */
public class LotteryTicketActivity extends DroidBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cordova_view);
		initTitle(R.string.title_lottery);
		loadUrl("file:///android_asset/web/www/90003/www/index.html#lottery");
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
