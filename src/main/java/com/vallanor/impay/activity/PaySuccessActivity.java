package com.vallanor.impay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * Shows the paid order it is handed as "payInfo"; its button closes it with result 128, which
 * the payment screen passes on to its own caller.
 */
public class PaySuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_success);
		initTitle(R.string.title_pay_success);
		PayInfo paid = (PayInfo) getIntent().getSerializableExtra("payInfo");
		LinearLayout lines = (LinearLayout) findViewById(R.id.ll_pay_success);
		addLine(lines, getString(R.string.text_order_id, paid.getOrderId()));
		addLine(lines, getString(R.string.text_order_amount, MoneyEncoder.decodeFormat(MoneyEncoder.encodeToPost(paid.getTransactAmount()))));
		findViewById(R.id.btn_finish_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(128);
				finish();
			}
		});
	}

	private void addLine(LinearLayout lines, String text) {
		TextView line = new TextView(this);
		line.setText(text);
		lines.addView(line);
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
