/*
 * Checks that the wealth panel strips commas from the total, shows the expected monthly profit at
 * fifteen percent a year, and shrinks text for long amounts.
 */
package com.vallanor.impay.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wealth panel: total without commas and the expected monthly profit. */
@RunWith(RobolectricTestRunner.class)
public class LicaiProfitViewTest {

	@Test
	public void showsTheTotalAndAMonthOfFifteenPercentYearlyProfit() {
		LicaiProfitView view = new LicaiProfitView(RuntimeEnvironment.getApplication(), null);
		TextView total = (TextView) view.findViewById(R.id.tv_total_money);
		TextView profit = (TextView) view.findViewById(R.id.tv_profit_money);
		float size = total.getTextSize();

		view.setMoney("10,000");
		assertEquals("10000", total.getText().toString());
		// 10000 × 0.15 × 30 / 365 = 123.287…, shown as "123.29", which is a 30-day month in a
		// 365-day year.
		assertEquals("123.29", profit.getText().toString());
		assertEquals("short texts keep their size", size, total.getTextSize(), 0.01);

		view.setMoney("1234567890123");
		// A 13-digit total brings the profit text down to size 10.
		assertEquals(10, profit.getTextSize(), 0.01);
	}
}
