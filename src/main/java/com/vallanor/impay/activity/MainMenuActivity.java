package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * The launcher: the home page (the HomeActivity fragment) under the title bar, and the bottom tab
 * bar whose account tab opens the account page. The home page's requests run through this
 * screen; their answers go back to it.
 */
public class MainMenuActivity extends BaseActivity {
	public static final int TAB_HOME = 0;
	public static final int TAB_ACCOUNT = 1;
	/** The launcher now showing (the web plugins reach its tab bar through it). */
	public static MainMenuActivity mainAct;
	private HomeActivity homePage;
	private boolean isCheckStatus = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainAct = this;
		setContentView(R.layout.main_menu);
		homePage = new HomeActivity();
		getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, homePage).commit();
		findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(TAB_HOME);
			}
		});
		findViewById(R.id.tab_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(TAB_ACCOUNT);
			}
		});
		findViewById(R.id.tab_home).setSelected(true);
	}

	/** Whether the page shown wants the sign-in state checked; the home page wants none. Nothing reads it yet. */
	public void setIsCheckStatus(boolean isCheckStatus) {
		this.isCheckStatus = isCheckStatus;
	}

	/** Tab 0 is the home page shown here; tab 1 opens the account page. */
	public void showTab(int index) {
		if (index == TAB_ACCOUNT) {
			startActivity(new Intent(this, AccountManageActivity.class));
		}
	}

	/** Shows or hides the tab bar; a web page's plugin asks from its own thread, so this runs on the main thread. */
	public void isShowmMainBottom(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.ll_main_bottom).setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	/** Closes the loading dialog a web page left open. */
	public void closeWXLicaiLoadDialog() {
		cancelLoadDialog();
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		homePage.getData(xmlData);
	}
}
