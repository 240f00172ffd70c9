package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.baseactivity.BaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.Arrays;

/**
 * 选择支付方式：显示调用方 payInfo 中的订单，选择支付工具（01 银行卡、02 账户余额、03 会员卡、
 * 04 电子券），向服务器请求订单（RequestOrder）后打开 CommonPayConfirmActivity；确认页的结果码
 * 原样交回调用方。从确认页返回（未支付）时留在本页重新选择。
 */
public class CommonPayMethodActivity extends BaseActivity implements View.OnClickListener {
	public final static int PAYCONFIRM = 1930; // 支付确认请求码
	private static final String[] PAY_TOOLS = { "01", "02", "03", "04" };
	// 各支付工具在确认页的交易
	private static final String[] ACTIONS = { "JFPalCardPay", "JFPalAcctPay", "JFPalCarPayment", "PrepaidPay" };
	private RadioGroup mRgPayTool;
	private String orderAmt = ""; // 订单金额（分）

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.common_pay_method);
		initTitle(R.string.title_pay_method);
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		// 第三方支付（branchType 2、3）的金额已是分，本应用的金额是元
		if (payInfo.getBranchType() == 2 || payInfo.getBranchType() == 3) {
			orderAmt = payInfo.getTransactAmount();
		} else {
			orderAmt = MoneyEncoder.encodeToPost(payInfo.getTransactAmount());
		}
		((TextView) findViewById(R.id.tv_pay_method_product)).setText(payInfo.getProductType());
		((TextView) findViewById(R.id.tv_pay_method_amount)).setText(MoneyEncoder.decodeFormat(orderAmt));
		((TextView) findViewById(R.id.tv_pay_method_desc)).setText(payInfo.getOrderDesc());
		mRgPayTool = (RadioGroup) findViewById(R.id.rg_pay_tool);
		findViewById(R.id.btn_pay_method_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pay_method_next) {
			String payTool = (String) findViewById(mRgPayTool.getCheckedRadioButtonId()).getTag();
			getRequestOrder(payTool, ACTIONS[Arrays.asList(PAY_TOOLS).indexOf(payTool)]);
		}
	}

	/** 请求订单，成功后带订单打开支付确认页 */
	private void getRequestOrder(final String payTool, final String doAction) {
		JMap j = new JMap();
		j.putValues("application", "RequestOrder");
		j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		j.putValues("merchantId", payInfo.getMerchantId());
		j.putValues("productId", payInfo.getProductId());
		j.putValues("orderAmt", orderAmt);
		j.putValues("orderDesc", payInfo.getOrderDesc());
		j.putValues("payTool", payTool);
		j.putValues("orderRemark", payInfo.getOrderRemark());
		showLoadDialog(R.string.msg_wait_to_load, true);
		JFRequest.post(this, j.list, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				cancelLoadDialog();
				payInfo.setOrderId(xmlData.getOrderId());
				payInfo.setRealAmt(xmlData.getRealAmt());
				payInfo.setBalanceValue(xmlData.getBalanceValue());
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
				payInfo.setPayTool(payTool);
				payInfo.setDoAction(doAction);
				if ("04".equals(payTool)) {// 电子券
					payInfo.setCardIdx(xmlData.getCardIdx());
					payInfo.setCardId(xmlData.getCardNo());
				}
				Intent payConfirmIntent = new Intent(CommonPayMethodActivity.this, CommonPayConfirmActivity.class);
				payConfirmIntent.putExtra("payInfo", payInfo);
				startActivityForResult(payConfirmIntent, PAYCONFIRM);
			}

			@Override
			public void onError(String code, String message) {
				cancelLoadDialog();
				toast(message);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PAYCONFIRM && resultCode != RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		}
	}
}
