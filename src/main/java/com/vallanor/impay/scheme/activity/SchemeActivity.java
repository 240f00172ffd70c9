package com.vallanor.impay.scheme.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.scheme.controller.SchemeConfig;
import com.vallanor.impay.scheme.controller.SchemeController;
import com.vallanor.impay.scheme.controller.SchemePayController;
import com.vallanor.impay.scheme.data.ParenterInfo;
import com.vallanor.impay.scheme.data.SchemeOauthParams;
import com.vallanor.impay.scheme.data.SchemePayParams;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LinkParams;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.SchemeResListener;

/**
 * Receives the app's scheme links (jfpal://) and runs the action SchemeConfig maps to the link's
 * host and path; the query names are the fields of what the action reads:
 * pay (jfpal://open.jfpal.com/pay?partnerId=..&orderId=..&amount=<cents>..): SchemePayController;
 * oauth (jfpal://app.jfpal.com/oauth2_request?client_id=..&redirect_url=..&return_param=..&scope=1001,1002&sign=..):
 * the partner's info, then its login screen when not signed in, else its authorization screen;
 * page (jfpal://page?id=10002): the screen SchemeConfig names for the id, with the link's query
 * parameters as string extras (url= for CordovaViewActivity). Other links and ids do nothing.
 */
public class SchemeActivity extends Activity {
	private static String TAG = "SchemeActivity";
	private SchemeConfig config = SchemeConfig.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri link = getIntent().getData();
		String action = link.getHost() + link.getPath();
		LogUtil.printInfo(TAG, "scheme link: " + link);
		if (!config.containsSchemeAction(action)) {
			LogUtil.printError(TAG, "no action for " + link);
		} else if (action.equals(config.getSchemeAction("pay"))) {
			SchemeController controller = new SchemePayController(false, LinkParams.read(link, SchemePayParams.class), this);
			if (controller.prepareControl()) {
				controller.startControl();
			}
		} else if (action.equals(config.getSchemeAction("oauth"))) {
			oauth(LinkParams.read(link, SchemeOauthParams.class));
			return;
		} else if (action.equals(config.getSchemeAction("page")) && config.containsSchemePage(link.getQueryParameter("id"))) {
			Intent page = new Intent().setClassName(this, config.getSchemePage(link.getQueryParameter("id")));
			for (String name : link.getQueryParameterNames()) {
				page.putExtra(name, link.getQueryParameter(name));
			}
			startActivity(page);
		}
		finish();
	}

	private void oauth(final SchemeOauthParams sOauthParams) {
		String url = Constants.oauthUrl(this, SchemeConfig.OAUTH_PARENTER_INFO_URL) + "?client_id="
				+ Uri.encode(sOauthParams.getClient_id());
		JFRequest.get(url, new SchemeResListener() {
			@Override
			public void onSucceed(String strData) {
				ParenterInfo parenterInfo = new Gson().fromJson(strData, ParenterInfo.class);
				if ("0000".equals(parenterInfo.getResp_code())) {
					boolean signedIn = getSharedPreferences(Constants.SETTINGS, 0).getBoolean("isLogin", false);
					Intent intent = new Intent().setClassName(SchemeActivity.this,
							config.getSchemeOauthActivity(signedIn ? "oauth" : "login"));
					intent.putExtra("sOauthParams", sOauthParams);
					intent.putExtra("parenterInfo", parenterInfo);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), parenterInfo.getResp_msg(), Toast.LENGTH_LONG).show();
				}
				finish();
			}

			@Override
			public void onError(VolleyError error, String message) {
				Toast.makeText(getApplicationContext(), R.string.msg_error_net_no_response, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
