/*
 * Shows one page of at most nine drawable names as image cells: the constructor copies that page's
 * slice of the full list, and getView turns each name into a drawable resource id at draw time.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallanor.impay.ui.shangshuapay.R;

import java.util.ArrayList;
import java.util.List;

public class DateAdapter  extends BaseAdapter{

	public static final int SIZE = 9;

	private Context context;

	public DateAdapter(Context context, List<String> res, int pageIndex) {
		super();
		this.context = context;		
		this.lstDate = new ArrayList<String>();
		//翻页，取当前页的条目
		for (int i = pageIndex * SIZE; i < res.size() && i < (pageIndex*SIZE + SIZE); i++) {
			lstDate.add(res.get(i));
		}
	}	

	private List<String> lstDate;

	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String res = lstDate.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.item_menu, null);	
		int resID = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
		ImageView ivIcon = (ImageView) view.findViewById(R.id.imageBtn);
		ivIcon.setBackgroundResource(resID);
		return view;
	}
}
