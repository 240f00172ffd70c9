package com.vallanor.impay.ui.baseactivity;

import android.os.Bundle;

import com.vallanor.impay.xml.IpayXMLData;

/**
 * Base of the screens that send their own requests: the subclass builds itself in create.
 */
public abstract class BaseActivity extends com.vallanor.impay.base.BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		create(savedInstanceState);
	}

	public abstract void create(Bundle savedInstanceState);

	public void showLoadDialog(int messageId, boolean cancelable) {
		openLoadDialog(getString(messageId), cancelable);
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
