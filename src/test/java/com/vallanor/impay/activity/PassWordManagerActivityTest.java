/*
 * Checks PassWordManagerActivity's list: its three entry labels, the icon of the second entry, and
 * which divider lines each row shows. open builds the activity and returns its ListView. Rows are
 * taken straight from the adapter, so no layout pass is needed.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Password management's entries, listed through PwdManagementAdapter. */
@RunWith(RobolectricTestRunner.class)
public class PassWordManagerActivityTest {

	private ListView open() {
		PassWordManagerActivity activity = Robolectric.buildActivity(PassWordManagerActivity.class).setup().get();
		return (ListView) activity.findViewById(R.id.lv_pwdmanager);
	}

	@Test
	public void listsItsEntriesWithTheirIcons() {
		ListView list = open();
		assertEquals(Arrays.asList("修改登录密码", "修改支付密码", "找回支付密码"), AppRun.visibleTexts(list));
		ImageView icon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.iv_pwdmanager_icon);
		assertEquals(R.drawable.pwd_pay, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void firstRowHasTheTopLineOthersTheInsetLineAndTheLastAlsoTheBottomLineEvenWhenRecycled() {
		ListView list = open();
		int v = View.VISIBLE, i = View.INVISIBLE, g = View.GONE;
		// lines[position] holds the expected visibility of the top, content and bottom lines. For
		// example, row 0 shows the top line, keeps the inset line INVISIBLE and has no bottom
		// line.
		int[][] lines = { { v, i, g }, { g, v, g }, { g, v, v } };
		View row = null;
		// The order visits each position twice and passes the previous row back as convertView. A
		// recycled row must therefore set every line itself rather than keep the last row's state.
		for (int position : new int[] { 2, 0, 1, 2, 1, 0 }) {
			row = list.getAdapter().getView(position, row, list);
			int[] shown = { row.findViewById(R.id.view_top_line).getVisibility(),
					row.findViewById(R.id.view_content_line).getVisibility(),
					row.findViewById(R.id.view_top_down).getVisibility() };
			assertEquals("row " + position, Arrays.toString(lines[position]), Arrays.toString(shown));
		}
	}
}
