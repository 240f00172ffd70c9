package com.vallanor.impay.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

import java.util.TreeSet;

/**
 * The plainest working form of a screen: its title, then what it is handed, one line per intent
 * extra ("name: value", by name); the bound cards of a "bankInfo" extra are listed one a line
 * (bank name and card number) instead.
 */
public abstract class PlainScreen extends BaseActivity {

	protected abstract int titleId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		initTitle(titleId());
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		for (String name : new TreeSet<String>(extras.keySet())) {
			if ("bankInfo".equals(name)) {
				addCards(extras.getString(name));
			} else {
				addLine(name + ": " + extras.get(name));
			}
		}
	}

	private void addCards(String bankInfo) {
		BankQueryResponseMessage cards = new BankQueryResponseMessage();
		try {
			cards.parseResponse(bankInfo);
		} catch (ParseException e) {
			addLine("bankInfo: " + bankInfo);
			return;
		}
		for (JSONObject card : cards.getBankInfoList()) {
			addLine(card.get("bankName") + " " + card.get("cardNo"));
		}
	}

	private void addLine(String text) {
		TextView line = new TextView(this);
		line.setText(text);
		((LinearLayout) findViewById(R.id.ll_plain_lines)).addView(line);
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
