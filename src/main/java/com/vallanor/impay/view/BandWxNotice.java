package com.vallanor.impay.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.vallanor.impay.ui.shangshuapay.R;

/**
 * Dialog asking to bind the WeChat account before WeChat codes can be sent; the caller sets the
 * actions of its two choices.
 */
public class BandWxNotice extends Dialog {
	public TextView tv_band_cancle;
	public TextView tv_band_now;

	public BandWxNotice(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.band_wx_notice);
		tv_band_cancle = (TextView) findViewById(R.id.tv_band_cancle);
		tv_band_now = (TextView) findViewById(R.id.tv_band_now);
	}
}
