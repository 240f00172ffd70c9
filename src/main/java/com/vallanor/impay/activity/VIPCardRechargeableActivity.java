/*
 * Lets the user choose a preset recharge amount or type a custom one, checks it, and hands a
 * PayInfo to CommonPayMethodActivity for result. Each preset view carries its amount in its tag.
 * changeColor highlights the chosen preset and records its index and tag in lastIndex and money. A
 * TextWatcher limits what can be typed. A non-empty field drops the highlight from every preset,
 * and clearing the field restores the last preset. On a qualifying result the screen sets
 * needFlush and closes.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.shangshuapay.R;

/**
 * VIP 会员卡多种金额充值
 */
public class VIPCardRechargeableActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Request code checked in onActivityResult.
	 */
	public final static int VIPCARDRECHARGEABLE = 1929; // 充值请求码
	private EditText mVipRgEtCustomMoney;// 其他金额
	private TextView mVipRgTv100;
	private TextView mVipRgTv300;
	private TextView mVipRgTv500;
	private TextView mVipRgTv1000;
	/**
	 * The order of this array defines the values lastIndex can hold.
	 */
	private TextView[] vipRgTvArray;
	/**
	 * Holds the highlighted preset's tag or the checked custom amount. An empty string means
	 * nothing is chosen.
	 */
	private String money = "";
	/**
	 * Defaults to 0, so clearing the field before any preset is tapped highlights the first preset
	 * and takes its tag.
	 */
	private int lastIndex = 0;
	private String cardNum = "";// 会员卡号

	private SharedPreferences mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcardrechargeable);
		mSettings = getSharedPreferences("SETTINGINFOS", Activity.MODE_PRIVATE);
		init();
	}

	private void init() {
		cardNum = getIntent().getStringExtra("cardNum");
		mVipRgEtCustomMoney = (EditText) findViewById(R.id.vip_rg_et_custom_money);
		mVipRgTv100 = (TextView) findViewById(R.id.vip_rg_tv_100);
		mVipRgTv300 = (TextView) findViewById(R.id.vip_rg_tv_300);
		mVipRgTv500 = (TextView) findViewById(R.id.vip_rg_tv_500);
		mVipRgTv1000 = (TextView) findViewById(R.id.vip_rg_tv_1000);

		vipRgTvArray = new TextView[] { mVipRgTv100, mVipRgTv300, mVipRgTv500,
				mVipRgTv1000 };

		findViewById(R.id.vip_rg_btn_next).setOnClickListener(this);
		mVipRgEtCustomMoney.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable edt) {
				// Deleting from the Editable inside controlInput triggers afterTextChanged again
				// with the shortened text.
				controlInput(edt);
				if (edt.toString().length() == 0) {
					changeColor(vipRgTvArray[lastIndex]);
				} else {
					changeColor(mVipRgEtCustomMoney);
				}
			}
		});

	}

	private boolean checkData(String val) {
		// Removing the dot turns a two-decimal string into hundredths, so it must already be
		// padded by fillValData. For example, "10.00" gives 1000, which passes, and "5000.01"
		// gives 500001, which fails. The accepted range is 10.00 to 5000.00 inclusive.
		val = val.replace(".", "");

		double cents = Double.parseDouble(val);
		if (cents < 1000) {
			Toast.makeText(this,
					getResources().getString(R.string.vip_tv_money_s10),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (cents > 500000) {
			Toast.makeText(this,
					getResources().getString(R.string.vip_tv_money_b5000),
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 补齐为两位小数
	 */
	private String fillValData(String val) {
		// "12" becomes "12.00", "12." becomes "12.00", "12.5" becomes "12.50", ".5" becomes ".50",
		// and "12.34" is returned unchanged.
		if (!val.contains(".")) {
			val = val + ".00";
		} else if (val.charAt(val.length() - 1) == '.') {
			val = val + "00";
		} else if (val.charAt(val.length() - 2) == '.') {
			val = val + "0";
		}
		return val;
	}

	private void controlInput(Editable s) {
		String oldmessage = s == null ? null : s.toString();
		int num = 0;
		int length = s.toString().length(); // 当前长度
		if (s == null || s.length() == 0)
			return;
		// A lone "." or "0" as the first character is removed, so an amount cannot start with
		// either.
		if (length == 1 && (oldmessage.equals(".") || oldmessage.equals("0"))) {
			s.delete(0, 1);
		}

		// The last character is removed when a second dot appears. This assumes the dot was typed
		// at the end.
		for (int k = 0; k < oldmessage.length(); k++) {
			if (oldmessage.charAt(k) == '.') { // 出现第二个.时删除最后输入的字符
				num++;
				if (num == 2) {
					s.delete((oldmessage.length() - 1), (oldmessage.length()));
					return;
				}
			}
		}
		String[] str = oldmessage.split("\\."); // 进行字符串拆分
		if (str.length == 2) { // 有一个小数点
			String decimals = str[1]; // 小数点后字符串
			// For example, "12.345" loses its last character and becomes "12.34".
			if (decimals.length() > 2) {
				s.delete((oldmessage.length() - 1), (oldmessage.length()));
			}
		}

		// Without a dot, n counts the digits from the first non-zero one. For example, "12345"
		// gives n = 5, and delete(4, 5) leaves "1234".
		if (str.length == 1) {
			String integerPart = str[0];
			int n = 0;
			for (int k = 0; k < integerPart.length(); k++) {
				if (integerPart.charAt(k) == '0') {
					continue;
				} else {
					n = integerPart.length() - k;
					break;
				}
			}
			if (n > 4) {
				s.delete(4, n);
			}
		}
	}

	/**
	 * The field is cleared first because clearing it re-highlights the previous preset. Calling
	 * changeColor after that lets the tapped one win.
	 */
	public void onMoney(View v) {
		mVipRgEtCustomMoney.setText("");
		changeColor(v);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.vip_rg_btn_next:// 下一步
			// The field is empty and no preset is highlighted.
			if (mVipRgEtCustomMoney.getText().toString().length() == 0
					&& money.length() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.vip_tv_money_isempty),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (mVipRgEtCustomMoney.getText().toString().length() != 0) {
				if (checkData(fillValData(mVipRgEtCustomMoney.getText()
						.toString()))) {
					money = fillValData(mVipRgEtCustomMoney.getText()
							.toString());
				} else {
					money = "";
				}
			} else if (mVipRgEtCustomMoney.getText().toString().length() == 0
					&& money.length() != 0) {
				// The preset tag is padded to two decimals: a tag of "100" becomes "100.00".
				money = fillValData(money);
			}

			if (money.length() != 0) {
				onRechargeForNext();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * When v is the EditText no preset id matches, so every preset gets the outline style and
	 * money keeps its previous value.
	 */
	private void changeColor(View v) {
		for (int i = 0; i < vipRgTvArray.length; i++) {
			if (v.getId() == vipRgTvArray[i].getId()) {
				lastIndex = i;
				money = (String) vipRgTvArray[i].getTag();
				vipRgTvArray[i].setTextColor(Color.rgb(255, 255, 255));
				vipRgTvArray[i].setBackground(getResources().getDrawable(
						R.drawable.btn_blue_bg));
			} else {
				vipRgTvArray[i].setTextColor(Color.rgb(81, 176, 214));
				vipRgTvArray[i].setBackground(getResources().getDrawable(
						R.drawable.btn_stroke_blue_bg));
			}
		}
	}

	private void onRechargeForNext() {
		// 设置创建一个充值对象
		PayInfo payInfo = new PayInfo();
		payInfo.setProductType("会员卡充值");
		payInfo.setTransactAmount("\uffe5" + money);
		payInfo.setMerchantId("0010000001");
		payInfo.setProductId("0000000000");
		payInfo.setOrderDesc("" + cardNum);
		payInfo.setCardType("0000000000");
		Intent payMethodIntent = new Intent(
				VIPCardRechargeableActivity.this,
				com.vallanor.impay.activity.CommonPayMethodActivity.class);
		payMethodIntent.putExtra("payInfo", payInfo);
		startActivityForResult(payMethodIntent, VIPCARDRECHARGEABLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 129 counts only for this request code, while 131 counts for any. commit writes
		// needFlush to preferences before the screen closes.
		if ((requestCode == VIPCARDRECHARGEABLE && resultCode == 129)
				|| resultCode == 131) {
			mSettings.edit().putBoolean("needFlush", true).commit();
			finish();
		}
	}

}
