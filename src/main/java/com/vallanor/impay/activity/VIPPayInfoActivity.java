/*
 * Shows the bound phone number's VIP transaction records in a paged list and opens a detail screen
 * for a tapped record. Each fetch posts a query whose offset is currPage, and the success callback
 * hands the reply to setTransactionUI. That method appends the new records to transactionInfoList
 * and rebuilds listData for the adapter from the whole accumulated list. onResume resets the
 * offset and fetches again, and onRestart empties the accumulated records just before that. The
 * footer bar asks for the next page until the server marks a page as the last.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.adapter.VIPPayDetailAdapter;
import com.vallanor.impay.protocol.TransactionListResponse;
import com.vallanor.impay.ui.baseactivity.BaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.TranscationRecordTool;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

@SuppressLint({ "InflateParams", "InflateParams" })
public class VIPPayInfoActivity extends BaseActivity implements OnItemClickListener {
	
	// Display rows built from transactionInfoList, one map per record in the same order, so one
	// list position indexes both.
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private ArrayList<JSONObject> transactionInfoList = new ArrayList<JSONObject>();
	private View footView;
	// Running sum of the counts the server reported; every reply adds to it and nothing here
	// resets it, so it stays non-zero once any record has arrived.
	private int transactionNum = 0;
	// Offset sent with the next query; it grows by 10 per non-empty reply, e.g. 0, then 10, then
	// 20.
	private int currPage = 0;
	private SharedPreferences preferences;
	private VIPPayDetailAdapter adapter;
	private ListView mVipListPaydetail;
	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vippayinfo);
		// The bound phone number sent with each query is read from this preferences file.
		preferences = getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		currPage = 0;
		getJFPalDetail3();
	}
	/**
	 * 初始化
	 */
	private void init() {
		mVipListPaydetail = (ListView) findViewById(R.id.vip_list_paydetail);
		adapter = new VIPPayDetailAdapter(this, R.layout.item_vippaydetail, listData);
		initFootView();
		// The footer is added before setAdapter and is removed once the server reports the last
		// page.
		mVipListPaydetail.addFooterView(footView);
		mVipListPaydetail.setAdapter(adapter);
		mVipListPaydetail.setOnItemClickListener(this);
	}
	/**
	 * 初始化FootView
	 */
	private void initFootView() {
		footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
		View next_page = footView.findViewById(R.id.next_page);
		TextView more_text = (TextView) footView.findViewById(R.id.more_text);
		more_text.setTextColor(getResources().getColor(R.color.BLACK));
		next_page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Fetches the page at the current offset; the rows only change later, when
						// the reply reaches setTransactionUI.
						getJFPalDetail3();
						adapter.notifyDataSetChanged();
					}
				});
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight into transactionInfoList because listData is rebuilt from
		// that list in order; the record goes to the detail screen as its JSON text.
		Intent it = new Intent(this, TransactionRecordDetail.class);
		it.putExtra("transaction", transactionInfoList.get(position).toString());
		startActivity(it);
	}
	/**
	 * getJFPalDetail3接口（查询VIP交易记录）
	 */
	private void getJFPalDetail3() {
		JMap j = new JMap();
		j.putValues("application", "GetJFPalDetail3");
		j.putValues("detailSequence", "0");
		j.putValues("mobileNo", preferences.getString("BINDPHONENUM", ""));
		j.putValues("obj_loading", "0");
		// Offset as a decimal string, e.g. "10" for the second page.
		j.putValues("offset", currPage + "");
		j.putValues("serverCode", "200100");			// VIP交易记录
		showLoadDialog(R.string.msg_wait_to_query_payinfo, true);
		JFRequest.post(VIPPayInfoActivity.this, j.list,
				new ResListener() {

					@Override
					public void onSucceed(IpayXMLData xmlData) {
						cancelLoadDialog();
						setTransactionUI(xmlData.getJSONData());
					}
					
					@Override
					public void onError(String code, String message) {
						// On failure only the dialog closes, and the list and offset stay as they
						// were.
						cancelLoadDialog();
					}
				});
		
	}
	/**
	 * 解析交易记录并刷新列表
	 * @param resultStr		请求返回数据
	 */
	private void setTransactionUI(String resultStr) {
		TransactionListResponse response = new TransactionListResponse();
		// If parsing throws, the error is only printed and response is used as the failed parse left
		// it.
		try {
			LogUtil.printInfo("resultStr", resultStr);
			response.parseResponse(resultStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//最后一页：移除加载更多
		if (response.getIsLast().equals("1")) {
			mVipListPaydetail.removeFooterView(footView);
		}
		//获取交易笔数
		transactionNum += response.getTransactionCount();
		// Rows are rebuilt from scratch on each reply, so clearing here keeps earlier records from
		// showing twice.
		listData.clear();
		// The check uses the running total, so an empty page after earlier records still takes the
		// else branch, which advances the offset and redraws the old rows.
		if (transactionNum == 0) {
			toast(R.string.msg_error_no_transaction_record);
		}else {
			currPage = currPage + 10;
			ArrayList<JSONObject> infos = response.getTransactionInfoList();
			transactionInfoList.addAll(infos);
			if (transactionInfoList != null && transactionInfoList.size() > 0) {
				for (int i = 0; i < transactionInfoList.size(); i++) {
					TranscationRecordTool transcationRecordTool = new TranscationRecordTool();
					JSONObject trans = transactionInfoList.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// Each field is passed through getSplit with index 1 before display.
					String transName = transcationRecordTool.getSplit(trans.get("transName").toString(), 1);
					String amount = transcationRecordTool.getSplit(trans.get("amount").toString(), 1);
					
					map.put("transName", transName);
					map.put("localDate", transcationRecordTool.getSplit(trans.get("localDate").toString(), 1));
					map.put("localTime", transcationRecordTool.getSplit(trans.get("localTime").toString(), 1));
					map.put("payType", transcationRecordTool.getSplit(trans.get("payType").toString(), 1));
					map.put("payTag", transcationRecordTool.getSplit(trans.get("payTag").toString(), 1));
					
					// The sign depends on the record type: a record named 会员卡充值 shows as {+amount}
					// and any other as {-amount}, e.g. amount 50 on another type becomes {-50}.
					map.put("amount", 
							"会员卡充值".equals(transName) ? 
							"{+" + amount + "}" : 
							"{-" + amount + "}");
					map.put("localLogNo", transcationRecordTool.getSplit(trans.get("localLogNo").toString(), 1));
					listData.add(map);
				}
			}
		}
		// Runs in both branches, so after a zero total the cleared list shows empty.
		adapter.notifyDataSetChanged();
	}
	

	
	@Override
	protected void onRestart() {
		// Clearing here, before onResume fetches from offset 0 again, keeps the first page from
		// being appended a second time.
		if (transactionInfoList != null) {
			transactionInfoList.clear();
		}
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		mVipListPaydetail.removeFooterView(footView);
		super.onDestroy();
	}
}
