/*
 * Fills each row of a payment detail list from a map with the keys transName, localDate, localTime
 * and amount, and colors the amount by its sign.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.ui.shangshuapay.R;
import com.y.yicollect.colorphrase.ColorPhrase;

import java.util.List;
import java.util.Map;

public class VIPPayDetailAdapter extends CommonAdapter<Map<String,Object>> {

	public VIPPayDetailAdapter(Context context, int layoutId,
			List<Map<String, Object>> datas) {
		super(context, layoutId, datas);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> t) {
		View itemView= holder.getConvertView();//获取显示条目
		
		TextView vipdetail_tv_money = (TextView)itemView.findViewById(R.id.vipdetail_tv_money);
		TextView vipdetail_tv_type= (TextView)itemView.findViewById(R.id.vipdetail_tv_type);
		TextView vipdetail_tv_time= (TextView)itemView.findViewById(R.id.vipdetail_tv_time);
		
		vipdetail_tv_type.setText(t.get("transName")+"");
		// Keeps only hours and minutes: a localTime of 12:30:45 shows as 12:30.
		vipdetail_tv_time.setText(t.get("localDate")+" "+t.get("localTime").toString().split(":")[0]+":"+t.get("localTime").toString().split(":")[1]);
		
		String money = t.get("amount")+"";
		// Text between the {} separators takes the inner color; an amount holding + gets a warm
		// yellow there, otherwise both colors are the same blue.
		vipdetail_tv_money.setText(ColorPhrase.from(money).withSeparator("{}").innerColor(money.contains("+")?Color.rgb(250, 195, 50):Color.rgb(102, 184, 218)).outerColor(Color.rgb(102, 184, 218)).format());
	}

}
