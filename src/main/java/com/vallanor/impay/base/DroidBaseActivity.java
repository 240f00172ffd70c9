package com.vallanor.impay.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of the screens that show a web page with Cordova's plugins (what Cordova's CordovaActivity
 * gives: appView and loadUrl). It is a BaseActivity, so the plugins reach the request cycle and
 * the settings through it: a page's request is sent with startActionForJson and its answer handed
 * back to the page.
 */
public abstract class DroidBaseActivity extends BaseActivity implements CordovaInterface {
	/** The page's web view; made by the first loadUrl. */
	protected CordovaWebView appView;
	private CordovaPlugin activityResultCallback;
	private final ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "cordova");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Makes appView with the plugins of res/xml/config.xml and shows it: under the screen's layout
	 * when it has ll_web_root, else as the whole screen.
	 */
	public void init() {
		Config.init(this);
		appView = new CordovaWebView(this);
		appView.init(this, appView.makeWebViewClient(this), appView.makeWebChromeClient(this), Config.getPluginEntries(),
				Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());
		ViewGroup root = (ViewGroup) findViewById(R.id.ll_web_root);
		if (root == null) {
			setContentView(appView);
		} else {
			root.addView(appView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	public void loadUrl(String url) {
		if (appView == null) {
			init();
		}
		appView.loadUrl(url);
	}

	public PayInfo getPayInfo() {
		return payInfo;
	}

	/**
	 * Sends the collected pairs as payInfo's doAction; the answer's JSON (jsonData, as an object
	 * when it is one) goes to the page, a failure's message to its error callback.
	 */
	public void startActionForJson(String message, boolean cancelable, final CallbackContext callbackContext) {
		startAction(message, cancelable, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				mEXMLData = xmlData;
				String json = xmlData.getJSONData();
				try {
					callbackContext.success(new JSONObject(json));
				} catch (Exception e) {
					callbackContext.success(json);
				}
			}

			@Override
			public void onError(String code, String message) {
				callbackContext.error(message);
			}
		});
	}

	/** A tap on the title bar's button (set up by the page) is told to the page as the document event "rightbutton". */
	public void setButtonListener(Button button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appView.sendJavascript("cordova.fireDocumentEvent('rightbutton');");
			}
		});
	}

	@Override
	protected abstract void handleResult(IpayXMLData xmlData);

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onDestroy() {
		if (appView != null) {
			appView.handleDestroy();
		}
		super.onDestroy();
	}
}
