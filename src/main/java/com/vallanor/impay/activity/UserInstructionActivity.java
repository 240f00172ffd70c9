/*
 * Shows one user instruction text, chosen at run time by building a string resource name from the
 * "INTRO_CODE" extra.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * Shows the user instruction of the type given as "INTRO_CODE": the string
 * user_instruction_&lt;code&gt;.
 */
public class UserInstructionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_instruction);
		initTitle(R.string.title_user_instruction);
		// With INTRO_CODE "01" the name looked up is user_instruction_01. getIdentifier returns 0
		// when no such string exists, and setText(0) then throws.
		int textId = getResources().getIdentifier("user_instruction_" + getIntent().getStringExtra("INTRO_CODE"),
				"string", getPackageName());
		((TextView) findViewById(R.id.tv_instruction)).setText(textId);
	}

	/**
	 * No request is made here.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
