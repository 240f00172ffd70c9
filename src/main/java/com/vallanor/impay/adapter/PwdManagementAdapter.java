/*
 * Binds each password-management row to its icon and title, and decides from the row's position in
 * the list which of three divider lines it shows, so the list reads as one framed block.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.activity.PassWordManagerActivity;
import com.vallanor.impay.ui.shangshuapay.R;

import java.util.List;

public class PwdManagementAdapter extends CommonAdapter<PassWordManagerActivity.PassWordManagerInfo> {

	public PwdManagementAdapter(Context context, int layoutId,
			List<PassWordManagerActivity.PassWordManagerInfo> datas) {
		super(context, layoutId, datas);
	}

	@Override
	public void convert(ViewHolder holder, PassWordManagerActivity.PassWordManagerInfo t) {
		View itemView= holder.getConvertView();//获取显示条目
			
		// Runs on every bind and sets all three lines each time, so a recycled row view gets the
		// divider state for its new position before its content is filled.
		setLine(itemView,holder);
		
		ImageView imgIcon = (ImageView)itemView.findViewById(R.id.iv_pwdmanager_icon);
		imgIcon.setImageResource(t.getImgIcon());
		
		
		TextView tvTitle = (TextView)itemView.findViewById(R.id.tv_pwdmanager_title);
		tvTitle.setText(t.getStrTitle());
		
	}
	
	/**
	 * setLine:(设置线的显示) 
	 * @param convertView
	 * @param holder
	 */
	private void setLine(View convertView, ViewHolder holder) {
		View topLine = convertView.findViewById(R.id.view_top_line);//顶部线
		View middleLine = convertView.findViewById(R.id.view_content_line);//头像与下面内容相隔线
		View downLine = convertView.findViewById(R.id.view_top_down);//最下面的线
		
		int position = holder.getPosition();
		
		// With a single row, position 0 matches first, so that row gets the top line but never the
		// bottom one.
		if(position==0){//顶部线
			topLine.setVisibility(View.VISIBLE);
			// INVISIBLE hides the middle line but keeps its space in the first row.
			middleLine.setVisibility(View.INVISIBLE);
			downLine.setVisibility(View.GONE);
		}else if(position==mDatas.size()-1){//下部
			topLine.setVisibility(View.GONE);
			middleLine.setVisibility(View.VISIBLE);
			downLine.setVisibility(View.VISIBLE);
		}else{//中间部分
			topLine.setVisibility(View.GONE);
			middleLine.setVisibility(View.VISIBLE);
			downLine.setVisibility(View.GONE);
		}

		
	}

	

}
