/*
 * Fetches a member card's balance, card number and activation date from the server, shows them,
 * and links to the refund, detail and user-notice screens. create shows "--" placeholders with the
 * buttons disabled and sets isNeedPull, so onResume posts a MemberCardBalance request. Both
 * callbacks re-enable the buttons and hand results to mHandler, which fills the views and keeps
 * the refund fee ratio. Each tap on a link decides through isNeedPull whether coming back
 * re-queries. An error that carries a server code shows a dialog that closes the screen.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.baseactivity.BaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * VIP 会员卡页面：余额、卡号、退款及明细入口
 */
public class VIPCardActivity extends BaseActivity implements View.OnClickListener {
	private TextView mVipTvBalance;// 余额
	private TextView mVipTvVipcardNumber;// 会员卡号
	private TextView mVipTvVipcardDate;// 激活日期
	private DisplayMetrics metric;
	/**
	 * Last successful response; it is replaced on each MEMBERCARDBALANCE message.
	 */
	private IpayXMLData xmlData = null;
	/**
	 * Stays empty until a successful query fills it. It is passed as a string to
	 * VIPMoneyBackActivity, which parses it with Double.parseDouble.
	 */
	private String reimburseScale = "";// 退款手续费比例

	/**
	 * Message codes for mHandler. They only need to be distinct from each other.
	 */
	private final int MEMBERCARDBALANCE = 800;
	private final int ERROR = 50;

	private SharedPreferences mSettings;
	// 从明细或用户须知页面返回时不刷新数据，其他情况返回时刷新数据
	private boolean isNeedPull = false;

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vipcard);
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The same "SETTINGINFOS" preferences file is used by the recharge and refund screens;
		// BINDPHONENUM from it identifies the user in requests.
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		// 第一次进入该页面时，刷新数据
		isNeedPull = true;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after create, so the first display always queries once.
		if (isNeedPull) {
			// 达到刷新数据要求，刷新数据
			getQueryVIPCardAmount();
		}
	}

	private void init() {
		mVipTvBalance = (TextView) findViewById(R.id.vip_tv_balance);
		mVipTvVipcardNumber = (TextView) findViewById(R.id.vip_tv_vipcard_number);
		mVipTvVipcardDate = (TextView) findViewById(R.id.vip_tv_vipcard_date);
		findViewById(R.id.vip_tv_paydetail).setOnClickListener(this);
		findViewById(R.id.vip_btn_rechargeable).setOnClickListener(this);
		findViewById(R.id.vip_btn_money_back).setOnClickListener(this);
		findViewById(R.id.vip_tv_userInstruction).setOnClickListener(this);
		defaultData();
	}

	/** 页面默认显示数据 */
	private void defaultData() {
		mVipTvBalance.setText("--");
		mVipTvVipcardNumber.setText("--");
		mVipTvVipcardDate.setText("--");
		// The buttons stay disabled until the first response, whether it succeeds or fails.
		// setBtnState does not cover the user-instruction link, so it stays usable.
		setBtnState(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_btn_rechargeable:
			toast("即将上线，敬请期待");
			break;
		case R.id.vip_btn_money_back:
			// Set before leaving so that coming back from the refund flow re-queries the balance.
			isNeedPull = true;
			String balanceText = mVipTvBalance.getText().toString().trim();
			// The encoded value is divided by 100, so it is read as hundredths: an encoded "12345"
			// gives 123.45.
			double lastMoney = Double
					.parseDouble(MoneyEncoder.encodeToPost(balanceText)) / 100;// 用户点击退款按钮可用余额
			if (lastMoney < 1) {
				Toast.makeText(this, "你的卡内余额不足1元,无法退款.", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			Intent moneyBackIntent = new Intent(this, VIPMoneyBackActivity.class);
			// Values go as strings. money carries the yuan amount, for example "123.45".
			moneyBackIntent.putExtra("money", "" + lastMoney);
			moneyBackIntent.putExtra("reimburseScale", "" + reimburseScale);
			moneyBackIntent.putExtra("cardNum", ""
					+ mVipTvVipcardNumber.getText().toString().trim());
			startActivity(moneyBackIntent);
			break;
		case R.id.vip_tv_paydetail:
			// Cleared so that coming back from the detail or notice screen keeps the shown data
			// without a new request.
			isNeedPull = false;
			Intent vipPayInfoIntent = new Intent(
					VIPCardActivity.this,
					com.vallanor.impay.activity.VIPPayInfoActivity.class);
			startActivity(vipPayInfoIntent);
			break;
		case R.id.vip_tv_userInstruction:// 用户须知
			isNeedPull = false;
			Intent intent = new Intent();
			intent.setClass(VIPCardActivity.this,
					com.vallanor.impay.activity.UserInstructionActivity.class);
			intent.putExtra("INTRO_CODE", Constants.INTRO_CODE_VIP);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/** 查询会员卡余额 */
	private void getQueryVIPCardAmount() {
		JMap j = new JMap();
		j.putValues("application", "MemberCardBalance");
		j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		// The dialog is closed either directly in onError or by mHandler.handleMessage.
		showLoadDialog(R.string.msg_wait_to_query_balance, true);
		JFRequest.post(this, j.list, new ResListener() {

			@Override
			public void onSucceed(IpayXMLData xmlData) {
				setBtnState(true);
				mHandler.sendMessage(mHandler.obtainMessage(MEMBERCARDBALANCE,
						xmlData));

			}

			@Override
			public void onError(String code, String message) {
				setBtnState(true);
				cancelLoadDialog();
				// A null or empty code means there was no server response: only a toast is shown
				// and the screen stays open. Otherwise the message goes to mHandler, which shows
				// the closing dialog.
				if (code == null || code.equals("")) {
					toast(R.string.msg_error_net_no_response);
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR, message));
				}
			}
		});

	}

	/**
	 * The handler binds to the looper of the thread that constructs the activity, so handleMessage
	 * updates views on that thread.
	 */
	Handler mHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Runs for both message types. On the error path onError has already called it.
			cancelLoadDialog();
			switch (msg.what) {
			case MEMBERCARDBALANCE:
				xmlData = (IpayXMLData) msg.obj;
				String money = xmlData.getAvailableBalance();
				if (!money.startsWith("\uffe5"))// 金额未带货币符号时进行格式化
					mVipTvBalance.setText(MoneyEncoder.decodeFormat(money));
				else mVipTvBalance.setText(money);

				mVipTvVipcardNumber.setText(xmlData.getCardNo());
				mVipTvVipcardDate.setText(xmlData.getCreateTime());
				reimburseScale = xmlData.getReimburseScale();
				break;
			case ERROR:
				String remsg = (String) msg.obj;
				// An empty server message is replaced by the generic network-failure text.
				if (remsg.equals(""))
					remsg = getResources().getString(
							R.string.msg_error_net_failed);
				showMessageDialog(VIPCardActivity.this, remsg);
				break;
			}
		}

	};

	/**
	 * The dialog cannot be dismissed by back or an outside tap, and its only button finishes the
	 * activity.
	 */
	private void showMessageDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示信息");
		builder.setMessage(message + "\n");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private void setBtnState(boolean isEnabled) {
		findViewById(R.id.vip_btn_rechargeable).setEnabled(isEnabled);
		findViewById(R.id.vip_tv_paydetail).setEnabled(isEnabled);
		findViewById(R.id.vip_btn_money_back).setEnabled(isEnabled);

	}

}
