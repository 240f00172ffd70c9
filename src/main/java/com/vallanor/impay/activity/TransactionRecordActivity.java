/*
 * Lists the user's transaction records, fetched page by page with the "GetJFPalDetail3" action,
 * and opens a detail screen for a tapped row. onResume resets the offset and requests the first
 * page, and the footer's next-page button requests the following offset. handleResult passes each
 * page to setTransactionUI, which appends the raw records and rebuilds the display rows.
 * transactionInfoList holds the raw JSON and listData the display maps, in the same order, so one
 * row position indexes both. A "QuitGoods" result shows a toast and restarts the list from offset
 * 0.
 */
package com.vallanor.impay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.protocol.TransactionListResponse;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.TranscationRecordTool;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public class TransactionRecordActivity extends BaseActivity {
	/**
	 * Holds the display rows, rebuilt from transactionInfoList in the same order; MyBaseAdapter
	 * reads only this list.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private View next_page;
	private View footView;
	/**
	 * Holds the raw records from every page loaded so far; the detail screen receives one of these
	 * as text.
	 */
	private ArrayList<JSONObject> transactionInfoList = new ArrayList<JSONObject>();
	private ListView listView;
	private int transactionNum = 0; // 查询条数
	/**
	 * Holds the offset sent with the next request. It grows by 10 for each page with records: 0,
	 * then 10, then 20.
	 */
	private int currPage = 0;
	private MyBaseAdapter adapter;
	private int openIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_record);

		((JfpalApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_transaction_record);
		initNetwork();
		initFootView();
		listView = (ListView) findViewById(R.id.lv_passenger);
		showUserInstructionByType(Constants.INTRO_CODE_BIND_CARD, false);
		adapter = new MyBaseAdapter(TransactionRecordActivity.this);
		// The footer holds the next-page button, which stays hidden until the first response
		// arrives.
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped position indexes transactionInfoList, and the record goes to the
				// detail screen as its JSON text.
				Intent it = new Intent(TransactionRecordActivity.this,
						TransactionRecordDetail.class);
				it.putExtra("transaction",
						transactionInfoList.get(arg2).toString());
				startActivity(it);
			}
		});
	}

	@Override
	protected void onRestart() {
		// onRestart runs before onResume, so the old records are dropped before the reload from
		// offset 0.
		if (transactionInfoList != null) {
			transactionInfoList.clear();
		}

		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads from the first page: the counters reset and the lists
		// empty before the request goes out.
		currPage = 0;
		transactionNum = 0;
		payInfo.setDoAction("GetJFPalDetail3");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("serverCode", "all");
		AddHashMap("offset", "" + currPage);
		if (!adapter.isEmpty()) {
			transactionInfoList.clear();
			listData.clear();
			adapter.notifyDataSetChanged();
		}
		// The last page removed the footer; the reload starts with it again.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footView);
		}
		startAction(getResources()
				.getString(R.string.msg_wait_to_query),true);
	}

	@Override
	protected void onDestroy() {
		listView.removeFooterView(footView);
		clear();
		super.onDestroy();
	}

	/**
	 * Inflates the next-page footer. Its button starts hidden, and a click requests the page at
	 * the current offset with the same parameters as onResume.
	 */
	private void initFootView() {
		footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
		next_page = footView.findViewById(R.id.next_page);
		next_page.setVisibility(View.GONE);
		TextView more_text = (TextView) footView.findViewById(R.id.more_text);
		more_text.setTextColor(getResources().getColor(R.color.BLACK));
		next_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payInfo.setDoAction("GetJFPalDetail3");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("serverCode", "all");
				AddHashMap("offset", "" + currPage);
				startAction(getResources().getString(
						R.string.msg_wait_to_query), true);
			}
		});
	}

	/**
	 * Handles one page: parses the JSON, drops the footer when isLast is "1", adds the page's
	 * count to transactionNum, and rebuilds listData from all records.
	 */
	private void setTransactionUI(String resultStr) {
		next_page.setVisibility(View.VISIBLE);
		TransactionListResponse response = new TransactionListResponse();
		try {
			LogUtil.printInfo("resultStr", resultStr);
			response.parseResponse(resultStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response.getIsLast().equals("1")) {
			listView.removeFooterView(footView);
		}
		// Keeps a running total, so the toast shows only when no page so far has had records.
		transactionNum += response.getTransactionCount();
		// Rebuilds listData in full each time: after pages of 10 and 7 records it holds 17 maps,
		// in transactionInfoList order.
		listData.clear();
		if (transactionNum == 0) {
			Toast.makeText(TransactionRecordActivity.this,
					getResources().getString(R.string.msg_error_no_transaction_record),
					Toast.LENGTH_SHORT).show();
		} else {
			currPage += 10;
			ArrayList<JSONObject> infos = response.getTransactionInfoList();
			transactionInfoList.addAll(infos);

			if (transactionInfoList != null && transactionInfoList.size() > 0) {
				for (int i = 0; i < transactionInfoList.size(); i++) {

					TranscationRecordTool transcationRecordTool = new TranscationRecordTool();
					JSONObject trans = transactionInfoList.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// Each field passes through getSplit with 1 before it is shown.
					map.put("transName", (transcationRecordTool
							.getSplit(trans.get("transName").toString(), 1)));
					map.put("localDate", (transcationRecordTool
							.getSplit(trans.get("localDate").toString(), 1)));
					map.put("localTime", (transcationRecordTool
							.getSplit(trans.get("localTime").toString(), 1)));
					map.put("payType", (transcationRecordTool
							.getSplit(trans.get("payType").toString(), 1)));
					map.put("payTag", (transcationRecordTool
							.getSplit(trans.get("payTag").toString(), 1)));
					map.put("amount", (transcationRecordTool
							.getSplit(trans.get("amount").toString(), 1)));
					map.put("localLogNo", (transcationRecordTool
							.getSplit(trans.get("localLogNo").toString(), 1)));
					listData.add(map);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		LogUtil.printInfo(xmlData.getJSONData());
		// Routes by substring of the application name, so both branches run if both names appear.
		if (xmlData.getApplication().contains("GetJFPalDetail3")) {
			setTransactionUI(xmlData.getJSONData());
		}
		if (xmlData.getApplication().contains("QuitGoods")) { // 退款
			Toast.makeText(TransactionRecordActivity.this, "退款成功",
					Toast.LENGTH_SHORT).show();
			payInfo.setDoAction("GetJFPalDetail3");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("serverCode", "all");
			// After a successful refund, the list is requested again from offset 0, in place of
			// the records listed so far.
			AddHashMap("offset", "0");
			// Resets the counters and lists so the next page starts a fresh list, and restores the
			// footer that a last page removed.
			currPage = 0;
			transactionNum = 0;
			transactionInfoList.clear();
			listData.clear();
			adapter.notifyDataSetChanged();
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footView);
			}
			startAction(getResources().getString(R.string.msg_wait_to_query),
					true);
		}
	}

	/**
	 * Serves listData rows through the list_item_record layout.
	 */
	public class MyBaseAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyBaseAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final ViewHolder holder;
			// Each row is inflated once and then reused, and the holder keeps its six text views
			// so findViewById runs only on inflation.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_record,
						null);
				holder.tv_trans_name = (TextView) convertView.findViewById(R.id.tv_trans_name);
				holder.tv_trans_data = (TextView) convertView.findViewById(R.id.tv_trans_data);
				holder.tv_trans_time = (TextView) convertView.findViewById(R.id.tv_trans_time);
				holder.tv_trans_pay_method = (TextView) convertView.findViewById(R.id.tv_trans_pay_method);
				holder.tv_trans_status = (TextView) convertView.findViewById(R.id.tv_trans_status);
				holder.tv_trans_amount = (TextView) convertView.findViewById(R.id.tv_trans_amount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_trans_name.setText((String) listData.get(position)
					.get("transName"));
			holder.tv_trans_data.setText((String) listData.get(position)
					.get("localDate"));
			// Shows the first five characters of the time, so 14:32:07 becomes 14:32.
			holder.tv_trans_time.setText(listData.get(position)
					.get("localTime").toString().substring(0, 5));
			holder.tv_trans_pay_method.setText((String) listData.get(position)
					.get("payType"));
			holder.tv_trans_status.setText((String) listData.get(position)
					.get("payTag"));
			
			// Status text containing 交易失败 (transaction failed) is gray and anything else blue.
			// Both branches set a color because a recycled row keeps its previous one.
			if(listData.get(position).get("payTag").toString().contains("交易失败")){
				holder.tv_trans_status.setTextColor(TransactionRecordActivity.this.getResources().getColor(R.color.app_gray_999999));
			}else{
				holder.tv_trans_status.setTextColor(TransactionRecordActivity.this.getResources().getColor(R.color.app_blue_56b0d4));
			}
			holder.tv_trans_amount.setText((String) listData.get(position)
					.get("amount"));

			return convertView;
		}

		public final class ViewHolder {

			public TextView tv_trans_data;
			public TextView tv_trans_name;

			public TextView tv_trans_time;
			public TextView tv_trans_pay_method;
			public TextView tv_trans_status;
			public TextView tv_trans_amount;
			
		}

	}


}
