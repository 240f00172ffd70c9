/*
 * Inflates a layout holding a total-amount field and a profit field, then shows an estimated
 * monthly profit derived from a total string. The constructor caches the display width so that
 * setSize can compare the view's width against it.
 */
package com.vallanor.impay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;

import java.text.DecimalFormat;

public class LicaiProfitView extends LinearLayout {

	private TextView tv_total_money;
	private TextView tv_profit_money;
	private View view;
	/**
	 * Screen width in pixels, read once in the constructor.
	 */
	private int width = 0;

	public LicaiProfitView(Context context, AttributeSet attrs) {
		super(context, attrs);

		view = View.inflate(context, R.layout.item_licai, this);
		tv_total_money = (TextView) this.view.findViewById(R.id.tv_total_money);
		tv_profit_money = (TextView) this.view
				.findViewById(R.id.tv_profit_money);
		WindowManager wm = (WindowManager)context
        .getSystemService(Context.WINDOW_SERVICE);
		 width = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 设置预计月收益,以及总金额的相关内容
	 * 
	 * @param moneyTotal
	 */
	public void setMoney(String moneyTotal) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String profit = "";
		// Commas are stripped before parsing, and the result is total × 0.15 × 30 / 365; for
		// example, "1,000" gives 4500 / 365 = 12.33.
		profit +=decimalFormat.format(Float.parseFloat(moneyTotal.replace(",", ""))*0.15*30 / 365);
		// The comma-containing total's length is counted, so text shrinks to 10 above 20
		// characters, to 12 above 16, and otherwise keeps its size.
		if(profit.length()+moneyTotal.length()>20){
			tv_total_money.setTextSize(10);
			tv_profit_money.setTextSize(10);
		}else if(profit.length()+moneyTotal.length()>16){
			tv_total_money.setTextSize(12);
			tv_profit_money.setTextSize(12);
		}
		
		 tv_total_money.setText(moneyTotal.replace(",", ""));
		
		tv_profit_money.setText(profit);
	}

	private void setSize() {
		LogUtil.printError("width-->" + this.view.getWidth());
		LogUtil.printError("PHONE WIDTH---->" + width);
		if (this.view.getWidth() >= width) {
			int count = this.getChildCount();
			// Skips the first and last children.
			for (int i = 1; i<count-1; i++) {
				TextView tv = (TextView) this.getChildAt(i);
				tv.setTextSize(this.tv_total_money.getTextSize() - 1);
			}
			// Recurses while the view is at least as wide as the screen.
			setSize();
		}
	}

}
