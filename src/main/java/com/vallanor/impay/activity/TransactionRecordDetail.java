package com.vallanor.impay.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.TranscationRecordTool;
import com.vallanor.impay.xml.IpayXMLData;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Shows the one transaction it is handed as "transaction" (a record's JSON text), one line per
 * field: the label and the value of its "label|value" text.
 */
public class TransactionRecordDetail extends BaseActivity {
	private static final String[] FIELDS = { "transName", "localDate", "localTime", "payType", "payTag", "amount",
			"localLogNo" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_record_detail);
		initTitle(R.string.title_transaction_detail);
		LinearLayout llDetail = (LinearLayout) findViewById(R.id.ll_detail);
		JSONObject trans = (JSONObject) JSONValue.parse(getIntent().getStringExtra("transaction"));
		TranscationRecordTool tool = new TranscationRecordTool();
		for (String field : FIELDS) {
			Object value = trans.get(field);
			if (value != null) {
				TextView line = new TextView(this);
				line.setText(tool.getSplit(value.toString(), 0) + "：" + tool.getSplit(value.toString(), 1));
				llDetail.addView(line);
			}
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
