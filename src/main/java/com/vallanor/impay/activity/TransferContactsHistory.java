/*
 * Shows the saved payees passed in as a JSON string and returns the tapped one to the caller.
 * onCreate parses the "contactsList" extra into a list of TransferSuperPaycontactsInfo. A
 * CommonAdapter draws each entry's name and card number. The click listener reads from that same
 * list by position, then finishes the screen with RESULT_OK.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.adapter.CommonAdapter;
import com.vallanor.impay.adapter.ViewHolder;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.TransferSuperPaycontactsInfo;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved payees handed in as "contactsList" (a JSON array of itCardId and itName); the
 * one tapped goes back as "info" with RESULT_OK.
 */
public class TransferContactsHistory extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_contacts_history);
		initTitle(R.string.title_contacts_history);
		// Final because the click listener below reads it, so the row a tap hits and the object
		// returned are the same entry.
		final List<TransferSuperPaycontactsInfo> contacts = new ArrayList<TransferSuperPaycontactsInfo>();
		// Each array element must be a JSON object; a key that is absent yields null for that
		// field rather than an error.
		for (Object item : (JSONArray) JSONValue.parse(getIntent().getStringExtra("contactsList"))) {
			JSONObject contact = (JSONObject) item;
			contacts.add(new TransferSuperPaycontactsInfo((String) contact.get("itCardId"), (String) contact.get("itName")));
		}
		ListView list = (ListView) findViewById(R.id.lv_contacts);
		list.setAdapter(new CommonAdapter<TransferSuperPaycontactsInfo>(this, R.layout.item_transfer_contact, contacts) {
			@Override
			public void convert(ViewHolder holder, TransferSuperPaycontactsInfo contact) {
				((TextView) holder.getConvertView().findViewById(R.id.tv_contact_name)).setText(contact.getItName());
				((TextView) holder.getConvertView().findViewById(R.id.tv_contact_card)).setText(contact.getItCardId());
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes the list directly, since the list view has no headers.
				// putExtra takes the object only because TransferSuperPaycontactsInfo is
				// Serializable or Parcelable.
				setResult(RESULT_OK, new Intent().putExtra("info", contacts.get(position)));
				finish();
			}
		});
	}

	/**
	 * The screen sends no request, so it has no answer to handle.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
