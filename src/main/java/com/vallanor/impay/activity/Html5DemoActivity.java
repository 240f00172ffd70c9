/*
 * Loads a bundled HTML5 demo page from the app's assets into the inherited web view, turns on
 * JavaScript, and exposes a Console object to page scripts under the name console. Results and
 * titles from the base class are ignored.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.vallanor.impay.base.DroidBaseActivity;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

public class Html5DemoActivity extends DroidBaseActivity {

	private Button btnAdd;
	WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.loadUrl("file:///android_asset/web/www/apps/demohtml5/www/remotehtml/index.html");
		LogUtil.printInfo("HTML5 demo: null");
		appView.getSettings().setJavaScriptEnabled(true);
		appView.addJavascriptInterface(new Console(), "console");
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		
	}

	@Override
	public void initTitle(String str) {
	}

	
}
