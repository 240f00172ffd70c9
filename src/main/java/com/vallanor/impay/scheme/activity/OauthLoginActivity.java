/*
 * Collects a phone number and password, logs in to the OAuth server and, on success, returns to
 * OauthActivity with a session. onCreate reads the same two extras that OauthActivity passes and
 * prefills the phone number from BINDPHONENUM. The login button runs doLogin's checks, then
 * doLoginRequest sends the GET request built by packageRequestURL. A resp_code of "0000" stores
 * the session id as "token", records the phone number, puts the session id into the OAuth
 * parameters and restarts OauthActivity; other codes only show a toast.
 */
package com.vallanor.impay.scheme.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.encoder.RSAHelper;
import com.vallanor.impay.scheme.data.ParenterInfo;
import com.vallanor.impay.scheme.data.SchemeOauthParams;
import com.vallanor.impay.scheme.data.UserLoginInfo;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.RequestString;
import com.vallanor.impay.volleynetwork.SchemeResListener;
import com.vallanor.impay.xml.IpayXMLData;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class OauthLoginActivity extends BaseActivity {
	private static String TAG = "OauthLoginActivity";
	private EditText et_user, et_pwd;
	private TextView tv_oauth_tip;
	private Button btn_login;
	private String userID, userPwd;
	private SchemeOauthParams sOauthParams;
	private ParenterInfo parenterInfo;
	private SharedPreferences mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.printInfo(TAG, "当前activity->" + TAG);

		setContentView(R.layout.oauth_login_activity);
		mSettings = getSharedPreferences("SETTINGINFOS", 0);
		// Both extras are required; initView reads the client name from parenterInfo without any
		// check.
		Bundle bundle = getIntent().getExtras();
		sOauthParams = (SchemeOauthParams) bundle.getSerializable("sOauthParams");
		parenterInfo = (ParenterInfo) bundle.getSerializable("parenterInfo");
		initView();
		initTitle(R.string.text_oauth_login);
	}

	private void initView() {
		et_user = (EditText) findViewById(R.id.et_user);
		et_user.setText(mSettings.getString("BINDPHONENUM", ""));
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_oauth_tip = (TextView) findViewById(R.id.tv_oauth_tip);
		tv_oauth_tip.setText(getResources().getString(R.string.text_jfpal_oauth_tip1) + parenterInfo.getData().get("client_name")
				+ getResources().getString(R.string.text_jfpal_oauth_tip2));
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
	}

	protected void doLogin() {
		userID = et_user.getText().toString();
		// Accepts 11 digits: a 1, then 3, 4, 5, 7 or 8, then nine more digits, except that 15 may
		// not be followed by 4. "13812345678" passes, while "15412345678" and "1381234567" fail.
		String phoneMatcher = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";
		if (!userID.matches(phoneMatcher)) {
			toast(R.string.hint_phone_number_error);
		} else {
			userPwd = et_pwd.getText().toString();
			// Only an empty password is rejected; any other value is sent.
			if (userPwd.length() == 0)
				toast(MessageFormat.format(getString(R.string.hint_sth_is_null), getString(R.string.hint_login_password)));
			else {
				/** send loginRequest to server */
				doLoginRequest();
			}
		}
	}

	private void doLoginRequest() {
		String requestURL = packageRequestURL();
		JFRequest.get(requestURL, new SchemeResListener() {
			@Override
			public void onSucceed(String strData) {
				LogUtil.printInfo(TAG, "登录成功，返回数据：" + strData);
				Gson gson = new Gson();
				UserLoginInfo userLoginInfo = gson.fromJson(strData, UserLoginInfo.class);
				if (userLoginInfo.getResp_code().equals("0000")) {
					// commit() writes synchronously, so the stored phone number is already in
					// place when OauthActivity reads BINDPHONENUM for its request.
					mSettings.edit().putString("token", userLoginInfo.getData().get("session_id")).putString("BINDPHONENUM", userID).commit();
					LogUtil.printInfo("token saved");
					sOauthParams.setSession_id(userLoginInfo.getData().get("session_id"));
					// call OauthActivity
					Intent intent = new Intent();
					intent.setClass(OauthLoginActivity.this, OauthActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("sOauthParams", sOauthParams);
					bundle.putSerializable("parenterInfo", parenterInfo);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing here leaves only the new OauthActivity, which shows the client's
					// scopes again.
					OauthLoginActivity.this.finish();
				} else {
					// After a rejected login the screen stays open, and the server's message goes
					// only to the log.
					toast("登录失败！");
					LogUtil.printInfo(TAG, "登录失败，失败信息：" + userLoginInfo.getResp_msg());
				}
			}

			@Override
			public void onError(VolleyError error, String message) {
				LogUtil.printInfo(TAG, "请求失败：" + message);
				toast(R.string.msg_error_net_no_response);

			}
		});
	}

	/**
	 * Builds the login request URL from the phone number and the RSA-encrypted password.
	 */
	private String packageRequestURL() {
		String requestURL = Constants.oauthUrl(this, "http://203.0.113.10:28088/oauth-server/restful/user/login");
		RequestString re = new RequestString();
		JMap params = new JMap();
		params.putValues("application", "UserLogin");
		params.putValues("mobileNo", userID);
		// RSAHelper encrypts the password, taking the phone number as its second argument, before
		// it goes into the request.
		params.putValues("password", new RSAHelper().getPwdEncipher(userPwd, userID));
		String requestXML = re.getRequestString(this, params.list);
		LogUtil.printInfo("封装的requestXM11111111111111L", requestXML);
		// Same trimming as in OauthActivity: the text after the first '=' is kept, or the whole
		// string when there is none.
		requestXML = requestXML.substring(requestXML.indexOf("=") + 1, requestXML.length());

		LogUtil.printInfo("封装的requestXML", requestXML);
		try {
			requestXML = URLEncoder.encode(requestXML, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Uses "?" because requestXml is the first query parameter added to this URL.
		requestURL += "?requestXml=" + requestXML;
		LogUtil.printInfo("封装的requestURL", requestURL);
		return requestURL;
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {

	}

}
