/*
 * A Cordova plugin that gives web pages native services: request headers, RSA and MD5 password
 * encoding, preference reads and writes, device/session data, and navigation to native screens.
 * execute runs every action on Cordova's thread pool, and any exception is sent back through
 * callbackContext.error. Payment is a two-step flow. doPay fills the shared PayInfo, stores the
 * callback on the application object, and starts the pay-method screen. onActivityResult later
 * reads that stored callback and the jsonResult built in doPay to report success or failure.
 * initialize must run first, because it caches the activity, PayInfo and preferences that the
 * other methods use.
 */
package com.vallanor.impay.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.vallanor.impay.activity.CommonPayMethodActivity;
import com.vallanor.impay.activity.JfpalApplication;
import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.activity.MainMenuActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.DateUtil;
import com.vallanor.impay.utils.JFpalPreferenceUtils;
import com.vallanor.impay.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件使用
 */
public class CordovaJFService extends CordovaPlugin {

	/**
	 * The activity, PayInfo and preferences below are taken from the host activity in initialize
	 * and shared by all actions.
	 */
	private BaseActivity activity;
	private PayInfo payInfo;

	/**
	 * Appended to the URL-encoded input before hashing in onMD5Pwd.
	 */
	public static final String MD5KEY = "<MD5_KEY>";
	CryptoUtils cryptoUtils;
	private Context context;
	private long transLog;

	/**
	 * Stays null until doPay creates it with the order number; onActivityResult adds "respCode"
	 * and returns it.
	 */
	private JSONObject jsonResult = null;

	 private final String TRANSLOG = "transLog";
	 private final String TRANSDATE = "transDate";
	 private final String TRANSTIME = "transTime";
	 private final String OSTYPE = "osType";

	public SharedPreferences mSettings;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

		context = cordova.getActivity();
		LogUtil.printError("CordovaJFService");
		LogUtil.printInfo("CordovaJFService initialize");

		// The host activity must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity) cordova.getActivity();
		activity.initNetwork();

		payInfo = activity.payInfo;
		mSettings = activity.mSettings;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.printInfo("onActivityResult");

		// Result code 129 always counts as success.
		if (resultCode == 129) {
			LogUtil.printInfo("success");

			if (jsonResult != null) {
				try {
					jsonResult.put("respCode", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			((JfpalApplication) cordova.getActivity().getApplication()).getCallbackContext().success(jsonResult);// 通信成功

		} else if ((resultCode == 128)
				|| (resultCode == 130)
				|| (resultCode == 133)) {

			// For result codes 128, 130 and 133, a null Intent means error or cancel and goes to
			// the error callback. A non-null Intent is treated as success. Any other result code
			// sends no callback at all.
			if (data == null) {
				LogUtil.printInfo("error or cancel");

				if (jsonResult != null) {
					try {
						jsonResult.put("respCode", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				((JfpalApplication) cordova.getActivity().getApplication()).getCallbackContext().error(jsonResult);// 通信失败

			} else {
				LogUtil.printInfo("success");

				if (jsonResult != null) {
					try {
						jsonResult.put("respCode", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				((JfpalApplication) cordova.getActivity().getApplication()).getCallbackContext().success(jsonResult);// 通信成功
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {

		LogUtil.printInfo("CordovaJFService execute:" + action);

		// Work runs off the UI thread, so execute returns true at once and results arrive later
		// through the callback. Action names that match no branch end without any callback.
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					LogUtil.printError("web调用插件action：", action+"xiaoming");
					if (action.equals("getEnv")) {
						// 获取请求参数头
						callbackContext.success(getRequestHeader());
					} else if (action.equals("RSAEncode")) {
						JSONObject json = args.getJSONObject(0);
						callbackContext.success(onRSAPwd(json.optString("password"), json.optString("account")));
					} else if (action.equals("MD5Encode")) {
						callbackContext.success(onMD5Pwd(args.getString(0)));
					} else if (action.equals("getPerference")) {
						callbackContext.success(onGetPreferenceValuesToKey(args));
					} else if (action.equals("setPerference")) {
						// setPerference, pushToAddWithdrawAccountView, isHiddenTabBar, shareToSMS
						// and OpenSignPanelWhenSessionExpired do not call back on success.
						onSaveParams(args);
					} else if (action.equals("getTokenData")) {
						callbackContext.success(getPhoneBaseMessage());
					} else if (action.equals("pushToAddWithdrawAccountView")) {
						startAddWithdrawAccount();
					} else if ("isHiddenTabBar".equals(action)) {
						isShowTabBar(args.getString(0));
					} else if ("shareToSMS".equals(action)) {
						startSharedForSMS(args.getString(0));
					} else if ("OpenSignPanelWhenSessionExpired".equals(action)) {
						sessionExpired();
					} else if ("doPay".equals(action)) {
						doPay(args.getString(0), callbackContext);
					} 
				} catch (Exception e) {
					LogUtil.printError("App Exception- CordovaJFService");
					// Any exception from a branch, such as a missing argument, is returned to the
					// page as its string form.
					callbackContext.error(String.valueOf(e));
				}
			}
		});

		return true;
	}

	/**
	 * Copies the order JSON fields onto the shared PayInfo and launches CommonPayMethodActivity
	 * with request code 1. The outcome is reported later in onActivityResult.
	 */
	protected void doPay(String stringInfo, CallbackContext callbackContext) {
		LogUtil.printInfo("doPay,requestUrl=" + stringInfo);
		try {
			payInfo.setDoAction("SubmitOrder");
			// A new result object for each payment, so an earlier order's "respCode" does not
			// carry over.
			jsonResult = new JSONObject();

			JSONObject orderJson = new JSONObject(stringInfo);
			if (orderJson != null) {
				payInfo.setProductType(orderJson.getString("merchantName"));

				// 金额是分；带小数时由decodeFormat四舍五入到分
				payInfo.setTransactAmount(MoneyEncoder.decodeFormat(orderJson.getString("orderAmt")));
				// Each getString throws JSONException if its field is missing, so the catch below
				// runs and the pay screen is not opened.
				payInfo.setMerchantId(orderJson.getString("merchantId"));
				payInfo.setProductId(orderJson.getString("productId"));
				String orgOrderNo = orderJson.getString("orgOrderNo");
				LogUtil.printError("no is ===>" + orgOrderNo);
				payInfo.setOrgOrderNo(orgOrderNo); // 原订单号
				payInfo.setOrderDesc(orderJson.getString("orderDesc"));
				payInfo.setOrderRemark(orderJson.getString("orderRemark"));

				jsonResult.put("orgOrderNo", orgOrderNo);

				JfpalApplication jfpalApplication = (JfpalApplication) cordova.getActivity().getApplication();
				// The callback is kept on the application object because onActivityResult reads it
				// from there, not from a parameter.
				jfpalApplication.setCallbackContext(callbackContext);

				Intent intent = new Intent();

				intent.setClass(cordova.getActivity(), CommonPayMethodActivity.class);
				intent.putExtra("payInfo", payInfo);
				cordova.startActivityForResult(this, intent, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			 // Parsing failures are reported through the success channel with the string "failed",
			 // not through error.
			 callbackContext.success("failed");
		}
	}

	/**
	 * Opens the login screen and then finishes the current activity, so pressing back does not
	 * return to the expired page.
	 */
	private void sessionExpired() {
		// 开启登陆界面
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	private void startSharedForSMS(String message) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		// Prefixing "" turns a null message into the text "null" rather than throwing.
		sendIntent.putExtra("sms_body", "" + message);
		sendIntent.setType("vnd.android-dir/mms-sms");
		context.startActivity(sendIntent);
	}

	// 跳转到添加提现账户页面
	private void startAddWithdrawAccount() {
		Intent intent = new Intent(context, RecvBankListActivity.class);
		// Fixed extras for the withdraw-account screen. realName comes from preferences and
		// defaults to an empty string.
		intent.putExtra("bindType", "01");
		intent.putExtra("realName", mSettings.getString("realName", ""));
		intent.putExtra("cashAmt", "");
		intent.putExtra("itemFailure", true);
		intent.putExtra("flag", "wangxin");
		context.startActivity(intent);
	}

	private void closeWXLicaiLoadDialog() {
		MainMenuActivity.mainAct.closeWXLicaiLoadDialog();
	}

	/**
	 * Only the exact string "show" shows the bottom bar; anything else, including "Show" or null,
	 * hides it.
	 */
	private void isShowTabBar(String str) {
		if("show".equals(str)){
			MainMenuActivity.mainAct.isShowmMainBottom(true);
		}else{
			MainMenuActivity.mainAct.isShowmMainBottom(false);
		}
	}

	/**
	 * Each key of the first JSON object is stored as a single string preference. For example,
	 * {"a":"1","b":"2"} saves two entries, and a missing first element throws JSONException.
	 */
	private void onSaveParams(JSONArray jsonArray) throws JSONException {
		LogUtil.printError( "jsonArray.length()===" + jsonArray.length());
		String key, values;
		JSONObject json = jsonArray.getJSONObject(0);
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			key = it.next();
			values = json.getString(key);
			JFpalPreferenceUtils.saveSingleString(context, key, values);
			LogUtil.printError("key值如下:" + key + "\n" + "values:" + values
					+ "\n" + "获取改key值对应的value：" + JFpalPreferenceUtils.getSingelString
							(context, key));
		}
	}

	private String onGetPreferenceValuesToKey(JSONArray jsonArray) throws JSONException {
		// Concatenating with "" means a null preference value comes back as the text "null".
		return "" + JFpalPreferenceUtils.getSingelString(context, jsonArray.getString(0) + "");
	}

	/**
	 * 加密密码 for RSA
	 */
	public String onRSAPwd(String data, String account) {
		String rsaModulus = "D9BB61E418730023EDD72DA6E37183468239E19D837390CC762D9BDE9C4BCA658F50973C1E036F2F645A35338128AAB407144E7806B4E8550031830CB5E3CE5F164D5050B0A1BC94CAAFBF3ED6037AF2BD417C2120814667EC2B011AF278152A83C1022DDE89A0B4B2DE2DF0B5C4D2E17F0B4D71AE6B7CFCA4465E2216C95129";
		// The password and account are passed to CryptoUtils.pwdRSA together with the fixed hex
		// modulus above; the encoding itself happens there.
		String result = CryptoUtils.pwdRSA(data, account, rsaModulus);// result对应密码

		return result;
	}

	/**
	 * 加密密码 for MD5
	 */
	public String onMD5Pwd(String data) {
		String result = "";
		try {
			// The input is URL-encoded as UTF-8, MD5KEY is appended, and the hash is uppercased.
			// If the encoding fails, the method returns an empty string.
			result = CryptoUtils.MD5(URLEncoder.encode(data, "utf-8") + MD5KEY).toUpperCase(Locale.getDefault());
		} catch (UnsupportedEncodingException e) {
			LogUtil.printError("MD5加密失败。");
			e.printStackTrace();
		}

		return result;
	}

	private JSONObject getPhoneBaseMessage() throws JSONException {

		// Each value falls back to a default when the preference is absent; authFlag falls back to
		// "0".
		String authFlag = mSettings.getString("authFlag", "0");
		JSONObject tokenData = new JSONObject();

		tokenData.putOpt("appUser", "shangshuapay");
		tokenData.putOpt("clientType", "02");
		tokenData.putOpt("phone", mSettings.getString("BINDPHONENUM", ""));
		tokenData.putOpt("jfpalVersion", "3.5.7");
		tokenData.putOpt("mobileSerialNum", mSettings.getString("imei", ""));
		tokenData.putOpt("token", mSettings.getString("token", ""));
		tokenData.putOpt("appname", context.getResources().getString(R.string.app_name));
		tokenData.putOpt("hotline", Constants.SERVICE_TEL);
		tokenData.putOpt("company", context.getResources().getString(R.string.text_copyright));
		tokenData.putOpt("authflag", authFlag);

		return tokenData;
	}

	private JSONObject getRequestHeader() throws JSONException {
		cryptoUtils = CryptoUtils.getInstance();
		// Marks the transaction log number for update and stores the current number in
		// preferences. Long.parseLong throws NumberFormatException for a non-numeric value, and
		// execute reports that as an error.
		cryptoUtils.setTransLogUpdate(true);
		mSettings.edit().putLong("TRANS_LOG_NO",
				Long.parseLong(CryptoUtils.getInstance().getTransLogNo())).commit();

		long transLog = mSettings.getLong("TRANS_LOG_NO", 0L);

		LogUtil.printError("==这是translog的值如下：==", transLog + "xiaoming");
		JSONObject tokenData = new JSONObject();

		// The OS type joins "android" with the release, for example "android" + "9" gives
		// "android9".
		tokenData.put(OSTYPE, "android" + Build.VERSION.RELEASE);
		tokenData.putOpt(TRANSLOG, "" + transLog);
		tokenData.putOpt(TRANSDATE, "" + DateUtil.getCurrentTimeFormType1());
		tokenData.putOpt(TRANSTIME, "" + DateUtil.getCurrentTimeFormType2());

		LogUtil.printError("获取参数头的值如下：", tokenData.toString()+"xiaoming");
		return tokenData;
	}

}
