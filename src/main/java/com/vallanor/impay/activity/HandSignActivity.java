package com.vallanor.impay.activity;

import android.os.Bundle;
import android.view.View;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * The card holder signs for a card payment read on the payment screen ("payInfo", "deviceType",
 * and "cardPassword" when the reader took the PIN), then the payment is sent; on success the
 * screen closes with result 128, which the payment screen passes on to its caller. A failure
 * shows the server's message.
 */
public class HandSignActivity extends BaseActivity {
	private PayInfo signedPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hand_sign);
		initTitle(R.string.title_hand_sign);
		signedPay = (PayInfo) getIntent().getSerializableExtra("payInfo");
		final String cardPassword = getIntent().hasExtra("cardPassword") ? getIntent().getStringExtra("cardPassword")
				: signedPay.getCardPwd();
		findViewById(R.id.btn_sign_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payInfo.setDoAction(signedPay.getDoAction());
				AddHashMap("mobileNo", signedPay.getPhoneNum());
				AddHashMap("cardInfo", signedPay.getCardNum());
				AddHashMap("cardPassword", cardPassword);
				AddHashMap("merchantId", signedPay.getMerchantId());
				AddHashMap("productId", signedPay.getProductId());
				AddHashMap("orderAmt", MoneyEncoder.encodeToPost(signedPay.getTransactAmount()));
				AddHashMap("orderId", signedPay.getOrderId());
				AddHashMap("parameter",
						SwipeController.getSwipeShortNameForType(HandSignActivity.this, getIntent().getIntExtra("deviceType", 0)));
				startAction(getString(R.string.msg_wait_to_pay), false);
			}
		});
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		toast(R.string.msg_success_pay);
		setResult(128);
		finish();
	}
}
