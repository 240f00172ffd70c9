package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.RSAHelper;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * Sign-in with phone and password (sent RSA-enciphered as UserLogin). On success the user's
 * settings are saved and the screen returns isLogin true; a refusal shows the server's message.
 */
public class LoginActivity extends BaseActivity {
	private EditText et_user;
	private EditText et_pwd;
	private String user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initTitle(R.string.title_login);
		et_user = (EditText) findViewById(R.id.et_user);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
	}

	private void doLogin() {
		user = et_user.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		payInfo.setDoAction("UserLogin");
		initNetwork();
		AddHashMap("mobileNo", user);
		AddHashMap("password", new RSAHelper().getPwdEncipher(pwd, user));
		startAction(getString(R.string.msg_wait_to_login), false);
	}

	@Override
	protected void handleResult(IpayXMLData response) {
		mSettings.edit().putString("authFlag", response.getFlag())
				.putString("realName", response.getRealName())
				.putString("usrIdentity", response.getIdentity())
				.putString("usrType", response.getType())
				.putString("token", response.getToken())
				.putString("usrEmail", response.getEmail())
				.putString("member1", user)
				.putString("BINDPHONENUM", user)
				.putBoolean("isLogin", true)
				.putBoolean("needFlush", true)
				.putBoolean("quit_funtion", true).commit();
		setResult(RESULT_OK, new Intent().putExtra("isLogin", true));
		finish();
	}
}
