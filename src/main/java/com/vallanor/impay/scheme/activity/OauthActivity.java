/*
 * Shows a client's name, logo and requested scopes and, once the user confirms, asks the server
 * for an authorization token for the bound phone number. onCreate reads the SchemeOauthParams and
 * ParenterInfo extras, measures the screen and builds the views. onResume then loads the logo and
 * fills the scope list. The authorize button sends a GET request built by packageRequestURL. A
 * resp_code of "0000" sends the returned request_token to the client's redirect URL through a VIEW
 * intent; any other code hands the same extras to OauthLoginActivity, and both outcomes finish
 * this screen.
 */
package com.vallanor.impay.scheme.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.base.MVariable;
import com.vallanor.impay.scheme.controller.SchemeConfig;
import com.vallanor.impay.scheme.data.OauthTokenInfo;
import com.vallanor.impay.scheme.data.ParenterInfo;
import com.vallanor.impay.scheme.data.SchemeOauthParams;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.RequestString;
import com.vallanor.impay.volleynetwork.SchemeResListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class OauthActivity extends Activity {
	private TextView tv_title, tv_parenter_name;
	private ImageView iv_parenter_icon;
	private ListView scopeListView;
	private Button btn_cancle, btn_oauth;

	/**
	 * Preference file shared with OauthLoginActivity; its BINDPHONENUM entry is the phone number
	 * sent with the authorize request.
	 */
	private SharedPreferences mSetting;

	private static String TAG = "OauthActivity";
	private ParenterInfo parenterInfo;
	private SchemeOauthParams sOauthParams;
	private OauthTokenInfo oauthTokenInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth_activity);

		// Both extras must be present: getExtras() and the casts are used without checks, and
		// later methods dereference both objects.
		Bundle bundle = getIntent().getExtras();
		sOauthParams = (SchemeOauthParams) bundle.getSerializable("sOauthParams");
		parenterInfo = (ParenterInfo) bundle.getSerializable("parenterInfo");

		mSetting = getSharedPreferences("SETTINGINFOS", 0);

		// Must run before initView, which sizes the logo from MVariable.SCREEN_WIDTH.
		getScreenSize();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen reloads the logo and rebuilds the
		// scope adapter.
		setParenterIcon();

		setListViewData();

	}

	private void setListViewData() {

		// Each map in the scope list supplies its "scopeValue" entry as the row text, while
		// packageRequestURL sends the "scopeKey" entry of the same maps.
		SimpleAdapter adapter = new SimpleAdapter(OauthActivity.this, sOauthParams.getScope(), R.layout.oauth_scrop_list_item,
				new String[] { "scopeValue" }, new int[] { R.id.tv_scrop_item });
		scopeListView.setAdapter(adapter);

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.text_oauth_login);
		tv_parenter_name = (TextView) findViewById(R.id.tv_parenter_name);
		tv_parenter_name.setText(parenterInfo.getData().get("client_name"));
		iv_parenter_icon = (ImageView) findViewById(R.id.iv_parenter_icon);
		// The cast requires the icon's parent to be a LinearLayout. The icon is a square one fifth
		// of the screen width, so a 1080 px wide screen gives 216 x 216.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_parenter_icon.getLayoutParams();
		lp.width = MVariable.SCREEN_WIDTH / 5;
		lp.height = MVariable.SCREEN_WIDTH / 5;
		iv_parenter_icon.setLayoutParams(lp);
		scopeListView = (ListView) findViewById(R.id.lv_scrop);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OauthActivity.this.finish();

			}
		});
		btn_oauth = (Button) findViewById(R.id.btn_oauth);
		btn_oauth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doOauth();

			}
		});
	}

	/**
	 * 点击授权
	 */
	private void doOauth() {
		LogUtil.printInfo(TAG, "授权请求doOauth");
		LogUtil.printInfo(TAG, "授权请求doOauth->phone:" + mSetting.getString("BINDPHONENUM", ""));
		String url = packageRequestURL();
		JFRequest.get(url, new SchemeResListener() {
			@Override
			public void onSucceed(String strData) {
				Gson gson = new Gson();
				// A resp_code other than "0000" means no token was issued, so the user is sent to
				// log in again with the same parameters.
				oauthTokenInfo = gson.fromJson(strData, OauthTokenInfo.class);
				if (oauthTokenInfo.getResp_code().equals("0000")) {
					LogUtil.printInfo(TAG, "授权成功，返回数据：" + strData);
					// Parameters are appended straight after redirect_url, so that URL must
					// already end in "?" or "&". Only return_param is encoded; the token and sign
					// are appended as received.
					String url = sOauthParams.getRedirect_url() + "client_id=" + sOauthParams.getClient_id() + "&request_token="
							+ oauthTokenInfo.getData().get("request_token") + "&return_param=" + Uri.encode(sOauthParams.getReturn_param()) + "&sign="
							+ sOauthParams.getSign();
					// The VIEW intent lets whichever app handles the redirect URL receive the
					// token, and then this screen closes.
					Intent intent_OauthResult = new Intent("android.intent.action.VIEW", Uri.parse(url));
					startActivity(intent_OauthResult);
					OauthActivity.this.finish();
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("sOauthParams", sOauthParams);
					bundle.putSerializable("parenterInfo", parenterInfo);
					intent.putExtras(bundle);
					intent.setClass(OauthActivity.this, OauthLoginActivity.class);
					startActivity(intent);
					Toast.makeText(getApplicationContext(), oauthTokenInfo.getResp_msg(), Toast.LENGTH_LONG).show();
					OauthActivity.this.finish();
				}
			}

			@Override
			public void onError(VolleyError error, String message) {
				// A network failure keeps this screen open, so the user can retry with the same
				// button.
				LogUtil.printInfo(TAG, "授权失败，失败信息：" + message);
				Toast.makeText(getApplicationContext(), R.string.msg_error_net_no_response, Toast.LENGTH_LONG).show();

			}
		});
	}

	private String packageRequestURL() {
		// Query parameters follow this order: client_id, redirect_url, return_param, user_scope,
		// scope, requestXml, sign.
		String requestURL = Constants.oauthUrl(this, "http://203.0.113.10:28088/oauth-server/oauth/authorize?client_id=") + sOauthParams.getClient_id();

		RequestString re = new RequestString();
		JMap params = new JMap();
		params.putValues("application", "CheckToken");
		params.putValues("mobilNo", mSetting.getString("BINDPHONENUM", ""));
		requestURL += "&redirect_url=" + Uri.encode(sOauthParams.getRedirect_url());
		requestURL += "&return_param=" + Uri.encode(sOauthParams.getReturn_param());

		// 用户授权scope
		List<HashMap<String, String>> scopelist = sOauthParams.getScope();
		String user_scope = "";
		// Joins the scope keys with commas and no trailing comma: keys a and b give "a,b", and an
		// empty list gives an empty value.
		for (int i = 0; i < scopelist.size(); i++) {
			if (i == scopelist.size() - 1) {
				user_scope += scopelist.get(i).get("scopeKey");
			} else {
				user_scope += scopelist.get(i).get("scopeKey") + ",";
			}
		}
		requestURL += "&user_scope=" + user_scope;
		LogUtil.printInfo(TAG, "user_scope-->" + user_scope);

		// 终端需要支持的授权scope，多个用逗号（,）分隔
		HashMap<String, String> scope = SchemeConfig.OAUTH_SCOPE;
		// The keys come from a HashMap, so their order in the joined list is not fixed; only the
		// set of keys matters.
		Set<String> set = scope.keySet();
		ArrayList<String> strScopeList = new ArrayList<String>();
		for (String key : set) {
			strScopeList.add(key);
			LogUtil.printInfo(TAG, "key-->" + key);
		}
		String strScopes = "";
		for (int i = 0; i < strScopeList.size(); i++) {
			if (i == strScopeList.size() - 1) {
				strScopes += strScopeList.get(i);
			} else {
				strScopes += strScopeList.get(i) + ",";
			}
		}
		requestURL += "&scope=" + strScopes;
		LogUtil.printInfo(TAG, "strScopes-->" + strScopes);
		String requestXML = re.getRequestString(this, params.list);
		LogUtil.printInfo("封装的requestXM11111111111111L", requestXML);
		// Keeps only the text after the first '='. If there is none, indexOf returns -1 and the
		// whole string is kept.
		requestXML = requestXML.substring(requestXML.indexOf("=") + 1, requestXML.length());
		LogUtil.printInfo("封装的requestXML", requestXML);
		try {
			// Encoded so the payload can sit in a query parameter; if encoding fails, the
			// unencoded text is appended instead.
			requestXML = URLEncoder.encode(requestXML, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		requestURL += "&requestXml=" + requestXML;
		requestURL += "&sign=" + sOauthParams.getSign();
		LogUtil.printInfo("封装的requestURL", requestURL);
		return requestURL;
	}

	private void setParenterIcon() {
		// The logo URL comes from the client data. loadImage binds no view, so MyImageListener
		// writes every result into iv_parenter_icon itself.
		String parenter_icon_url = parenterInfo.getData().get("client_logo");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(OauthActivity.this).memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.imageDownloader(new BaseImageDownloader(getApplicationContext()))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		// ImageLoader is a process-wide singleton, so this configuration is applied through its
		// shared instance.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		// Waits one second before loading and keeps no copy in the memory cache, so each resume
		// fetches the logo again.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.refresh).resetViewBeforeLoading(false)
				.delayBeforeLoading(1000).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
		imageLoader.loadImage(parenter_icon_url, options, new MyImageListener());

	}

	/**
	 * Shows the placeholder while loading, on failure and on cancel, and the loaded bitmap on
	 * success; each override then calls the base class.
	 */
	class MyImageListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			iv_parenter_icon.setImageResource(R.drawable.wxqrdefault);
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			iv_parenter_icon.setImageResource(R.drawable.wxqrdefault);
			Toast.makeText(getApplicationContext(), "ICON加载失败！", Toast.LENGTH_LONG).show();
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			iv_parenter_icon.setImageBitmap(loadedImage);
			super.onLoadingComplete(imageUri, view, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			iv_parenter_icon.setImageResource(R.drawable.wxqrdefault);
			super.onLoadingCancelled(imageUri, view);
		}
	};

	/**
	 * Stores the display size in shared static fields, so any code reading MVariable sees the size
	 * measured here.
	 */
	public void getScreenSize() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		MVariable.SCREEN_WIDTH = mDisplayMetrics.widthPixels;
		MVariable.SCREEN_HEIGHT = mDisplayMetrics.heightPixels;
	}

	protected static final int GET_REQUEST_TOKEN_SUCCESS = 0x00;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_REQUEST_TOKEN_SUCCESS) {
				String data = msg.getData().getString("data").trim();
				Intent intent = new Intent("LOGIN_SUCCESS");
				intent.putExtra("data", data);
				sendBroadcast(intent);
			}

		}
	};

}
