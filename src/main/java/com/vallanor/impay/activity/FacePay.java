package com.vallanor.impay.activity;

import com.vallanor.impay.ui.shangshuapay.R;

/**
 * Face pay: what the home page hands it (userStatus, bindStatus, settlementAccount,
 * settlementName, productID).
 */
public class FacePay extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.title_face_pay;
	}
}
