package com.vallanor.impay.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.shangshuapay.R;

/**
 * Builds the top balance panel of the account page: the available balance, which the amount
 * animation counts up. mTvAmount is static so mHandler can update it; createUI must run before an
 * AMOUNT message arrives.
 */
public class AccountUITop {
	public static final int AMOUNT = 406577;// 可用余额赋值
	static TextView mTvAmount;
	public static Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == AMOUNT)
			{
				mTvAmount.setText("" + msg.obj);
			}
		}
	};

	public static void createUI(Context mContext, LinearLayout layout) {
		LinearLayout layoutTop = new LinearLayout(mContext);
		layoutTop.setOrientation(LinearLayout.VERTICAL);
		layoutTop.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutTop.setPadding(0, 30, 0, 30);
		layoutTop.setBackgroundResource(R.color.title_bar_bg);

		TextView mTvLabel = new TextView(mContext);
		mTvLabel.setText("可用余额(元)");
		mTvLabel.setTextSize(16);
		mTvLabel.setTextColor(mContext.getResources().getColor(R.color.WHITE));

		mTvAmount = new TextView(mContext);
		mTvAmount.setText("0.00");
		mTvAmount.setTextSize(36);
		mTvAmount.setTextColor(mContext.getResources().getColor(R.color.WHITE));

		layoutTop.addView(mTvLabel);
		layoutTop.addView(mTvAmount);
		layout.addView(layoutTop);
	}
}
