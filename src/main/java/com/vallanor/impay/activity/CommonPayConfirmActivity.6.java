package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.view.BandWxNotice;
import com.vallanor.impay.xml.IpayXMLData;
import com.itron.android.ftf.Util;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements ISmsReceiver {

	private Thread waitThread = null;
	private int mCount = 0;
	private boolean isRunningWait = false;

	class waitThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if ((isRunningWait = true)) {
				myMessageHandler.sendEmptyMessage(262);
			}
		}
	}

	private boolean haveGetValidate = false;

	private EditText et_card_name = null;
	private EditText et_card_iden = null;
	private EditText et_validate_code = null;
	private Button btn_get_validate_code = null;
	private int deviceType = 0;

	public static BluetoothAdapter mBtAdapter = null;

	BroadcastReceiver mBluetoothReceiver = null;
	public static CSwiperAdapter adapter;
	private String cardIdStr = "";
	private Handler hdStopScan;
	private boolean needInput = true;
	private AlertDialog paySuccessDialog = null;
	private boolean isBlueToothSwiper = false;
	private POS_TYPE posType = POS_TYPE.BLUETOOTH;
	String terminalTime = "";

	private enum POS_TYPE {
		BLUETOOTH, AUDIO, UART
	}


	private static String byteArray2Hex(byte[] raw) {
		if (raw == null)
			return null;
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (final byte b : raw) {
			hex.append("0123456789ABCDEF".charAt((b & 0xF0) >> 4)).append("0123456789ABCDEF".charAt((b & 0x0F)));
		}
		return hex.toString();
	}

	@Override
	public void onError(IpayXMLData mEXMLData, String errorCode, String errorMsg) {
		LogUtil.printError("errorCode:" + errorCode + " errorMsg:" + errorMsg);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				if (payInfo.getDoAction().equals("JFPalCardPay") || payInfo.getDoAction().equals("BankCardBalance")) {
					showAlertDialog(errorMsg);
				} else {
					showToast(errorMsg);
				}
				Looper.loop();
			}
		}.start();

		// 将数据写回IC
		new Thread() {
			@Override
			public void run() {
				writeDataBackToIC(adapter, deviceType, mEXMLData);
			}
		}.start();
		saved_mEXMLData = (IpayXMLData) mEXMLData.clone();
		saved_payInfo = (PayInfo) payInfo.clone();
		LogUtil.printInfo(getClass().getSimpleName(), "onError commomPayComfirmActivirty");
		// 如果相应失败退出本页面
		if (posType != POS_TYPE.BLUETOOTH) {
			if (!payInfo.getDoAction().equals("JFPalCardPay") && !payInfo.getDoAction().equals("BankCardBalance")) {
				setResult(131);
				finish();
			}
		}
		// 回传商家报错信息
		JfpalApplication jfpalApplication = (JfpalApplication) getApplication();
		if (jfpalApplication.getCallbackContext() != null) {
			sendSDKResult(mEXMLData);
		}

	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		LogUtil.printInfo("CommonPayConfirm handleResult");
		if (!mEXMLData.getResultValue().equals("0000")) {
			this.onError(xmlData,xmlData.getResultValue(),xmlData.getResultMessage());
		}else{
		mEXMLData = xmlData;
		if (payInfo.getPayTool().equals("01")) {
			// 如果支付方式为刷卡支付，则将IC相关信息写回
			LogUtil.printInfo("支付方式为刷卡支付-->IC 回写");
			saved_mEXMLData = (IpayXMLData) mEXMLData.clone();
			saved_payInfo = (PayInfo) payInfo.clone();
			writeDataBackToIC(adapter, deviceType, saved_mEXMLData);
		}
		if (payInfo.getDoAction().equals("GetMobileMac")) {
			LogUtil.printInfo("action->GetMobileMac:账户支付获取短信验证码成功");
			haveGetValidate = true;
			getMobileMacSuccess();
		} else if (payInfo.getDoAction().equals("BankCardBalance")) {
			LogUtil.printInfo("action->BankCardBalance:余额查询成功");
			haveGetValidate = false;
			// 显示余额
			showBankBalance(cardIdStr, MoneyEncoder.decodeFormat(xmlData.getBalanceValue()));
		} else if (payInfo.getDoAction().equals("SearchContactsPerson")) {
			LogUtil.printInfo("action->SearchContactsPerson:查询联系人成功");
			haveGetValidate = false;
			// 跳转到联系人界面
			if (xmlData.getJSONData() != null) {
				Intent it = new Intent(CommonPayConfirmActivity.this, TransferContactsHistory.class);
				it.putExtra("contactsList", xmlData.getJSONData());
				startActivityForResult(it, 0);
			}
		} else if (payInfo.getDoAction().equals("QueryHoldCardPerson") && payInfo.getMerchantId().equals("0004000009")
				&& payInfo.getProductId().equals("0000000000")) {
			LogUtil.printInfo("action->QueryHoldCardPerson:查询持卡人信息成功");
			haveGetValidate = false;
			// 根据查到的持卡人信息显示姓名和身份证号
			if (xmlData.getJSONData() != null) {
				String[] s = xmlData.getPrintInfo().split("\\|");
				et_card_name.setText(s[0]);
				et_card_iden.setText(s[1]);
			}
			/*
			 * 如果是蓝牙方式并且是无加密刷卡器则不需要手动输入密码
			 */
			if (isBlueToothSwiper) {
				if (deviceType == 8214
						||
						deviceType == 8215
						||
						deviceType == 8216 ||
						deviceType==8217||
						deviceType == 8224
						) {
					needInput = true;
				} else {
					needInput = false;
				}
			} else {
				needInput = true;
			}
			showBankcardPassword();
		} else if (payInfo.getDoAction().equals("JFPalCardPay") && payInfo.getMerchantId().equals("0002000002")) {
			LogUtil.printInfo("action->JFPalCardPay:个人付款刷卡支付成功");
			haveGetValidate = false;
			sendPrintInfoToScheme(mEXMLData.getPrintInfo());
			if (deviceType == 8196 && !org.apache.commons.lang.StringUtils.isBlank(mEXMLData.getPrintInfo())) {
				parseSalesSlipe(mEXMLData.getPrintInfo());
				adapter.printData(mEXMLData.getPrintInfo());
			}
			Intent it = new Intent(CommonPayConfirmActivity.this, PaySuccessActivity.class);
			it.putExtra("payInfo", payInfo);
			startActivityForResult(it, 0);

		} else if ((payInfo.getDoAction().equals("JFPalCardPay") || payInfo.getDoAction().equals("JFPalAcctPay"))
				&& payInfo.getMerchantId().equals("0009000009")) {
			// 第三方刷卡支付，第三方账户支付
			LogUtil.printInfo("action->JFPalCardPay或者JFPalAcctPay:第三方支付成功");
			haveGetValidate = false;
			schemePaySuccess(mEXMLData);
		} else {// 其他不需要获取验证码的支付方式将都能进入到这里
			haveGetValidate = false;
			accountPaySuccess();
		}
		}
	}

	private void accountPaySuccess() {
		// 回传商家json数据
		JfpalApplication jfpalApplication = (JfpalApplication) getApplication();
		if (jfpalApplication.getCallbackContext() != null) {
			sendSDKResult(mEXMLData);
		}

		// 显示付款成功提示框
		showPaySuccessDialog();
	}

	private void showPaySuccessDialog() {
		new AlertDialog.Builder(CommonPayConfirmActivity.this).setTitle(R.string.hint_info).setIcon(R.drawable.icon_success)
				.setMessage(R.string.msg_success_pay).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(129);
						mSettings.edit().putBoolean("needFlush", true).commit();
						unregisterHeadsetPlugReceiver();
						finish();
					}
				}).show();
	}

	private void getMobileMacSuccess() {
		btn_get_validate_code.setEnabled(false);
		et_validate_code.requestFocus();
		mCount = 0;
		isRunningWait = true;
		waitThread = new Thread(new waitThread());
		waitThread.start();
	}

	private void schemePaySuccess(IpayXMLData mEXMLData) {
		int payBranch = payInfo.getBranchType();
		LogUtil.printInfo("第三方支付成功!！payBranch-->" + payBranch);
		switch (payBranch) {
		case 2:
			LogUtil.printInfo("第三方支付成功！");
			showPaySuccessNoBtn();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					paySuccessDialog.dismiss();
					notifyPartner(mEXMLData);
				}
			}, 2000);
			break;
		case 3:
			LogUtil.printInfo("扫码支付成功！");
			showPaySuccessDialog();
			break;
		default:
			break;
		}

	}

	private void showPaySuccessNoBtn() {
		paySuccessDialog = new AlertDialog.Builder(CommonPayConfirmActivity.this).setMessage(R.string.msg_success_pay).show();
	}

	private void notifyPartner(IpayXMLData mEXMLData) {

		String notifyUrl = payInfo.getsParams().getNotifyUrl() + "?partnerId=" + payInfo.getsParams().getPartnerId() + "&orderId=" + payInfo.getsParams().getOrderId()
				+ "&subpartnerId=测试" + "&transLogNo=" + mEXMLData.getTransLogNo() + "&amount=" + mEXMLData.getRealAmt() + "&status=success" + "&params=23132132&sign=1111111111111111";
		Intent intent = getIntent();
		intent.putExtra("url", notifyUrl);
		LogUtil.printInfo(TAG, "支付成功：" + notifyUrl);
		setResult(133, intent);
		finish();

	}

	private void showMyDialog(final Context context) {
		final BandWxNotice bandWxNotice = new BandWxNotice(context, R.style.dialog);
		bandWxNotice.show();
		bandWxNotice.tv_band_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bandWxNotice.dismiss();
			}
		});

		bandWxNotice.tv_band_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mSettings.getString("wx_agents_code", "").equals("0")) {// 为0时才跳转到绑定微信
					Intent it = new Intent(CommonPayConfirmActivity.this, BundWxActivity.class);
					it.putExtra("bundFlag", "1");
					startActivityForResult(it, 0);
					bandWxNotice.dismiss();
				}else {
					bandWxNotice.dismiss();
					Toast.makeText(context, "暂未开通公众微信号，请使用短信验证方式", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	private void parseSalesSlipe(String str) {
		if (str != null) {
			try {
				String[] strItem = str.split(",");
				for (String s : strItem) {
					String strCon1 = s.substring(0, 2);
					String strCon2 = s.substring(2, s.length());
					if (strCon1.equals("00") || strCon1.equals("11")) {
						String[] strName = strCon2.split(" ");
						if (strName[0].equals("交易流水号")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setSystemId(strName[strName.length - 1]);
						} else if (strName[0].equals("日期")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setDateSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("时间")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setTimeSlip(strName[strName.length - 1]);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private boolean connectBlueTooth(String address) {
		if (adapter == null) {
			return false;
		}

		LogUtil.printInfo(getClass().getSimpleName(), "connectBlueTooth: " + address);
		boolean isSucceedConnect = adapter.connectBlueToothCSwiper(address);

		LogUtil.printInfo("当前的刷卡器类型是-->" + adapter.getClass().getSimpleName());
		return isSucceedConnect;
	}

	private void initBlueTooth() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
		}
		IntentFilter localIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		localIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mBluetoothReceiver, localIntentFilter);

		if (mBtAdapter == null) {
			Toast.makeText(this, "很遗憾，您的手机不支持蓝牙！", Toast.LENGTH_SHORT).show();
			finish();
		}

		hdStopScan = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 10024) {

					StopScanBTPos();
				}
			}
		};
	}

	private void swiperCardPin() {
		LogUtil.printInfo(TAG, "**********swiperCardPin*******");
		byte[] random = Util.HexToBin(CryptoUtils.getInstance().getTransLogNo());
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		terminalTime = df.format(Calendar.getInstance().getTime());
		for (int i = 0; i < random.length; i++) {
			LogUtil.printInfo("random=" + Integer.toHexString(random[i]));
		}
		CryptoUtils.getInstance().setTransLogUpdate(false);
		payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());
		LogUtil.printInfo(CryptoUtils.getInstance().getTransLogNo() + "==random==" + payInfo.getOrderId());

		String tlo = CryptoUtils.getInstance().getTransLogNo();
		String oid = payInfo.getOrderId();
		LogUtil.printInfo(tlo);
		LogUtil.printInfo(oid);
		if (adapter != null) {
			adapter.startCSwiper(terminalTime, tlo.toString().trim(), oid.toString().trim(), 0, 30);
		}

		LogUtil.printInfo(CryptoUtils.getInstance().getTransLogNo() + "==random==" + payInfo.getOrderId());
		LogUtil.printInfo("terminalTime=" + terminalTime);

	}

	private void StopScanBTPos() {
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
			mBtAdapter = null;
		}
	}

	@Override
	public void onAuthCodeResult(String authCode) {
		et_validate_code.setText(authCode);
	}

	public void intentToWx() {
		Intent intent = new Intent();
		ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(cmp);
		startActivityForResult(intent, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clear();
			finish();
			System.gc();
		}
		return super.onKeyDown(keyCode, event);
	}
}
