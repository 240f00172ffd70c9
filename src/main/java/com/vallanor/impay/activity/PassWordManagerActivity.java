package com.vallanor.impay.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.vallanor.impay.adapter.PwdManagementAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;
import java.util.List;

/**
 * Password management: its entries listed through PwdManagementAdapter.
 */
public class PassWordManagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_manager);
		initTitle(R.string.title_pwd_manager);
		List<PassWordManagerInfo> infos = new ArrayList<PassWordManagerInfo>();
		infos.add(new PassWordManagerInfo(R.drawable.pwd_login, getString(R.string.text_pwd_login)));
		infos.add(new PassWordManagerInfo(R.drawable.pwd_pay, getString(R.string.text_pwd_pay)));
		infos.add(new PassWordManagerInfo(R.drawable.pwd_find, getString(R.string.text_pwd_find)));
		((ListView) findViewById(R.id.lv_pwdmanager)).setAdapter(new PwdManagementAdapter(this, R.layout.item_pwdmanager, infos));
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}

	/** One entry: its icon and title. */
	public static class PassWordManagerInfo {
		private int imgIcon;
		private String strTitle;

		public PassWordManagerInfo(int imgIcon, String strTitle) {
			this.imgIcon = imgIcon;
			this.strTitle = strTitle;
		}

		public int getImgIcon() {
			return imgIcon;
		}

		public String getStrTitle() {
			return strTitle;
		}
	}
}
