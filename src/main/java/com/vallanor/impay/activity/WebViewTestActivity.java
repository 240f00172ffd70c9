/*
 * Runs the bundled test page in a WebView and connects it to the app in both directions. The
 * activity is exposed to the page's scripts as jfsdk, and a jfsdk: link in the page starts a
 * service of this package instead of navigating. When a broadcast with action jfsdk_result
 * arrives, its result extra is escaped and passed to the page's callbackForjfSDK function. The
 * receiver is added in onCreate and removed in onDestroy.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewTestActivity extends BaseActivity {
	
	/**
	 * Keeps the intent built for the last jfsdk: link.
	 */
	Intent service;
	WebView webView;
	/**
	 * Broadcast action matched by the receiver's filter.
	 */
	private final String ACTION_SDK_RESULT = "jfsdk_result";
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Most recent result string taken from a broadcast.
	 */
	private String result;
	
	@JavascriptInterface
	public String getResult(String result){
		return result;
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		
	}

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.loadUrl("file:///android_asset/test.html");
		// 启用javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		// 活动对象暴露给js,对象名我用jfsdk 
		webView.addJavascriptInterface(this, "jfsdk");
		// 设定前端触发alert,confirm,prompt方法时的WebChromeClient监听。
		webView.setWebChromeClient(new WebChromeClient());
		
		setContentView(webView);
		
		receiveBroadCast = new ReceiveBroadCast(); 
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SDK_RESULT);
        // Registration pairs with the release in onDestroy, so no result is delivered after the
        // activity is destroyed.
        registerReceiver(receiveBroadCast, filter);
	}
	
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			// A jfsdk: link starts this app's service with a view intent flagged InApp, and
			// returning true stops the WebView from loading it. Any other link loads in the
			// WebView.
			if(url.startsWith("jfsdk:") ){
				service = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				service.putExtra("InApp", true);
				service.setPackage(getPackageName());
				startService(service);
				return true; 
			}
			return false;
		}
	};

	public class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			result = intent.getStringExtra("result");
			Log.i(TAG, "result:"+result);
			
			// 转义后再放入js字符串字面量
			String escaped = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\u0025")
					.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
			String url = "javascript:callbackForjfSDK({0})";
			// The escaped text is wrapped in single quotes, e.g. a\b arrives as
			// callbackForjfSDK('a\\b'), and a missing extra arrives as 'null'.
			url = MessageFormat.format(url, String.format("'%s'",escaped));
			LogUtil.printInfo(TAG, url);
			
			// The javascript: URL executes the callback in the loaded page.
			webView.loadUrl(url);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver through the base class helper.
		unregisterBaseReceiver(receiveBroadCast);
	}
}
