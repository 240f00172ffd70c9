/*
 * Shows a refund breakdown for a member card balance and, on confirmation, requests a refund order
 * and passes it to CommonPayConfirmActivity. init parses the balance, fee ratio and card number
 * from the extras sent by VIPCardActivity, then shows the total, fee and net amounts, each floored
 * to two decimals. A confirm tap posts RequestOrder with the full balance. The server's order id,
 * real amount, payee name and hash go into a PayInfo for the confirm screen. A qualifying result
 * sets needFlush and closes the screen.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.baseactivity.BaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * VIP 会员卡退款
 */
public class VIPMoneyBackActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mBalance1;
	private TextView mBalance2;
	private TextView mBalance3;
	private String cardNum = "";
	private double money; // 可用金额
	private double reimburseScale; // 手续费比例
	public final static int VIPMONEYBACK = 1319; // 退款请求码
	private SharedPreferences mSettings;

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vipmoneyback);
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		init();
	}

	private void init() {
		mBalance1 = (TextView) findViewById(R.id.vip_moneyback_tv_balance1);
		mBalance2 = (TextView) findViewById(R.id.vip_moneyback_tv_balance2);
		mBalance3 = (TextView) findViewById(R.id.vip_moneyback_tv_balance3);

		findViewById(R.id.vip_btn_moneybackForJF).setOnClickListener(this);

		money = Double.parseDouble(getIntent().getStringExtra("money"));
		reimburseScale = Double.parseDouble(getIntent().getStringExtra(
				"reimburseScale"));
		cardNum = getIntent().getStringExtra("cardNum");
		// The net amount is money minus the fee after the fee has been floored and parsed back, so
		// the shown fee and net add up to the shown total. For example, money 12.34 at ratio 0.01
		// gives a fee of "0.12" and a net of "12.22".
		mBalance1.setText(""
				+ moneyToFormat(money
						- Double.parseDouble(moneyToFormat(money
								* reimburseScale))));
		mBalance2.setText("" + moneyToFormat(money));
		mBalance3.setText("" + moneyToFormat(money * reimburseScale));
	}

	/** 保留两位小数输出 */
	private String moneyToFormat(double money) {
		// FLOOR truncates and never rounds up, so 0.079 becomes "0.07". "0.00" keeps one integer
		// digit, so 0.5 becomes "0.50". Grouping is off, so init can parse the result back. The
		// double is first rounded to 8 places, so 2.01 - 0.01 (1.9999999999999998) gives "2.00".
		DecimalFormat format = new DecimalFormat("######0.00");
		format.setMaximumFractionDigits(2);
		format.setGroupingSize(0);
		format.setRoundingMode(RoundingMode.FLOOR);
		return format.format(new BigDecimal(money).setScale(8, RoundingMode.HALF_UP));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_btn_moneybackForJF:// 确定退款按钮请求订单
			getRequestOrder();
			break;

		default:
			break;
		}
	}

	/** 请求退款订单 */
	private void getRequestOrder() {
		JMap j = new JMap();
		j.putValues("application", "RequestOrder");
		j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		j.putValues("merchantId", "0012000001");
		j.putValues("productId", "0000000000");
		// The order amount is the full balance, not the net; it is encoded the same way
		// VIPCardActivity decodes a balance.
		j.putValues("orderAmt", MoneyEncoder.encodeToPost("" + money));
		j.putValues("orderDesc", cardNum);
		j.putValues("payTool", "03");
		j.putValues("orderRemark", "");
		showLoadDialog(R.string.msg_wait_to_load, true);
		JFRequest.post(this, j.list, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				cancelLoadDialog();
				PayInfo payInfo = new PayInfo();
				payInfo.setDoAction("JFPalCarPayment");
				payInfo.setPayTool("03");// 钱包支付 03
				payInfo.setIMEI(mSettings.getString("imei", ""));
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
				// The order id, real amount, payee name and hash come from the server response.
				// The amount, merchant and card come from local fields.
				payInfo.setOrderId(xmlData.getOrderId()); // 订单号
				payInfo.setRealAmt(xmlData.getRealAmt()); // 实际金额
				payInfo.setMerchantName(xmlData.getRealName());// 收款方名称
				payInfo.setOrderRemarkHash(xmlData.getOrderRemarkHash()); // 校验字符串
				// Unlike the recharge screen, this amount has no currency symbol.
				payInfo.setTransactAmount("" + money);
				payInfo.setMerchantId("0012000001");
				payInfo.setProductId("0000000000");
				payInfo.setOrderDesc("" + cardNum);

				Intent payConfirmIntent = new Intent(
						VIPMoneyBackActivity.this,
						com.vallanor.impay.activity.CommonPayConfirmActivity.class);
				payConfirmIntent.putExtra("payInfo", payInfo);
				startActivityForResult(payConfirmIntent, VIPMONEYBACK);
			}

			@Override
			public void onError(String code, String message) {
				cancelLoadDialog();
				// The server message is shown as a toast and the screen stays open, so the user
				// can confirm again.
				Toast.makeText(VIPMoneyBackActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 支付结果返回后标记需要刷新并关闭页面 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 129 counts only for this request code, while 131 counts for any. needFlush is
		// committed before finish.
		if ((requestCode == VIPMoneyBackActivity.VIPMONEYBACK && resultCode == 129)
				|| resultCode == 131) {
			mSettings.edit().putBoolean("needFlush", true).commit();
			finish();
		}
	}

}
