/*
 * Shows the about screen with the app version, and shows a toast with a build string on the
 * seventh tap of one layout.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

public class VersionActivity extends BaseActivity{
	private TextView tv_version;
	private LinearLayout linearLayout1;
	private int count = 0;
	private ImageView iv_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);
		((JfpalApplication)getApplication()).addClass(this.getClass());
		
		initTitle(R.string.text_more_about);
		tv_version = (TextView)findViewById(R.id.tv_version);
		// The version text is the resource pattern formatted by MessageFormat with 3.5.7 as its
		// first argument.
		tv_version.setText(MessageFormat.format(getResources().getString(R.string.text_version),"3.5.7"));
		
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		linearLayout1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The counter never resets, so only the seventh tap shows the toast; the eighth
				// and later taps show nothing.
				count++;
				if(count == 7){
					Toast.makeText(VersionActivity.this, R.string.git_tag_number, Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}
	
	@Override
	protected void handleResult(IpayXMLData xmlData) {
		
	}

	 
}
