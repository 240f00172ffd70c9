/*
 * Login screen reached from a scheme payment: it reads the payment parameters from the launching
 * intent, prefills the phone field from settings on resume, and on a button press posts an
 * encrypted UserLogin request. A successful response is written to the shared settings, then the
 * parameters become a PayInfo that is handed to CommonPayMethodActivity, and this screen finishes.
 * A failed response closes the loading dialog and shows the server message, leaving the user here
 * to try again.
 */
package com.vallanor.impay.scheme.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallanor.impay.activity.CommonPayMethodActivity;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.customdialog.Custom9AlertBuilder;
import com.vallanor.impay.customdialog.Effectstype;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.RSAHelper;
import com.vallanor.impay.scheme.data.SchemePayParams;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

public class PayLoginActivity extends BaseActivity {
	private static String TAG = PayLoginActivity.class.getSimpleName();

	private EditText et_user;
	private EditText et_pwd;
	private Button btn_login;
	/**
	 * Loading dialog created by showLoadDialog; both login callbacks dismiss whichever instance
	 * was stored here last.
	 */
	private Custom9AlertBuilder checkParamsDialog = null;
	/**
	 * Payment parameters received under the "schemePayParams" extra, which
	 * SchemePayController.startControl puts there; the success path builds the PayInfo from them.
	 */
	private SchemePayParams schemePayParams = null;
	/**
	 * Login flag and bound number as they stood before this login, read in the success callback
	 * before the commit there replaces them.
	 */
	private boolean isAlreadyLogin = false;
	private String olderPhoneNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_login_activity);
		schemePayParams = (SchemePayParams) getIntent().getSerializableExtra(
				"schemePayParams");
		initView();
	}

	private void initView() {
		et_user = (EditText) findViewById(R.id.et_user);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doLogin();
			}
		});
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}

	private void showLoadDialog(String message, boolean isCancel) {
		checkParamsDialog = Custom9AlertBuilder.getInstance(this);
		checkParamsDialog
				.setAlertStyle(Custom9AlertBuilder.AlertStyle.LOADDIALOG);
		checkParamsDialog.setAnimWithDuration(700);
		checkParamsDialog.setEffect(Effectstype.Slidetop);
		// An empty message falls back to the default loading text.
		checkParamsDialog
				.setLoadMessage(message.equals("") ? " 加载中..." : message);
		checkParamsDialog.isCancelable(isCancel);
		checkParamsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
		checkParamsDialog.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Prefills the phone field with the number stored under "member1", which a successful
		// login in doLogin writes, so a returning user only types the password.
		if (mSettings.getString("member1", "") != null
				|| !"".equals(mSettings.getString("member1", ""))
				) {
			et_user.setText(mSettings.getString("member1", ""));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.printError(TAG, "onDestroy");
	}

	private void doLogin() {
		final String user = et_user.getText().toString().trim();
		final String pwd = et_pwd.getText().toString().trim();
		JMap jMap = new JMap();
		jMap.putValues("application", "UserLogin");
		jMap.putValues("mobileNo", user);
		// The password is encrypted together with the trimmed phone number, and only the encrypted
		// form goes into the request.
		String enpwd = new RSAHelper().getPwdEncipher(pwd, user);
		jMap.putValues("password", enpwd);
		// Not cancelable, so the user can't back out while the request runs; each callback
		// dismisses it.
		showLoadDialog("正在登录,请稍候...", false);
		JFRequest.post(this, jMap.list, new ResListener() {

			@Override
			public void onSucceed(IpayXMLData response) {
				// These reads must come before the commit below, which overwrites both keys.
				// Example: stored isLogin true and BINDPHONENUM "A"; logging in as "B" sets
				// quit_funtion true, logging in as "A" sets it false, and any login when isLogin
				// was false also sets it false.
				isAlreadyLogin = mSettings.getBoolean("isLogin", false);
				olderPhoneNumber = mSettings.getString("BINDPHONENUM", "");
				if (isAlreadyLogin && !user.equals(olderPhoneNumber)) {
					mSettings.edit().putBoolean("quit_funtion", true).commit();
				
				} else {
					mSettings.edit().putBoolean("quit_funtion", false).commit();
				
				}
				// Saves the profile fields and token from the response and records the typed
				// number as both the remembered user and the bound number, marking the session
				// logged in and needing a refresh.
				mSettings.edit().putString("authFlag", response.getFlag())
				.putString("realName", response.getRealName())
				.putString("usrIdentity", response.getIdentity())
				.putString("usrType", response.getType())
				.putString("token", response.getToken())
				.putString("usrEmail", response.getEmail())
				.putString("member1", user)
				// 绑定手机号码

				.putString("BINDPHONENUM", user)
				
				// 是否处于登录状态
				.putBoolean("isLogin", true)
				.putBoolean("needFlush", true).commit();
				// The order passed to the payment method screen is built from the scheme
				// parameters plus the phone number just used to log in.
				PayInfo payInfo = new PayInfo();
				payInfo.setsParams(schemePayParams);
				payInfo.setProductType(schemePayParams.getProductName());
				payInfo.setTransactAmount(schemePayParams.getAmount());
				// The order description is subPartnerId when it is non-null and non-empty,
				// otherwise partnerId; checkSchemeParams lets only subPartnerId be empty.
				if ((schemePayParams.getSubPartnerId() != null && !schemePayParams
						.getSubPartnerId().equals(""))) {
					payInfo.setOrderDesc(schemePayParams.getSubPartnerId());
				} else {
					payInfo.setOrderDesc(schemePayParams.getPartnerId());
				}
				payInfo.setBranchType(2);
				payInfo.setMerchantId("0009000009");
				payInfo.setProductId(schemePayParams.getProductId());
				payInfo.setPhoneNum(user);
				// finish() below takes the login screen off the back stack once the payment screen
				// has been started.
				checkParamsDialog.dismiss();
				Intent intent = new Intent(PayLoginActivity.this,
						CommonPayMethodActivity.class);
				intent.putExtra("payInfo", payInfo);
				startActivity(intent);
				finish();
			}

			@Override
			public void onError(String code, String message) {
				// The typed fields are kept as they are, so the user can correct them and press
				// login again.
				checkParamsDialog.dismiss();
				toast(message);
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
