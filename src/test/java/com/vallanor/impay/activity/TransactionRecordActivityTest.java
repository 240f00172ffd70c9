/*
 * Checks TransactionRecordActivity's paged list against a PaymentServer started from seed data for
 * each test. open stores the bound phone before building the activity, which requests the first
 * page during setup. Answers arrive asynchronously, so tests poll with AppRun.waitFor. rows leaves
 * out the footer, and nextPage inflates the footer to press its next-page button. The error tests
 * change only the phone, or stop the server, to reach the no-records, refused and unreachable
 * paths.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.PaymentServer;

/**
 * The transaction records of the signed-in user, paged from the stand-in server's starting data
 * (25 records for 13800000000, none for 13900000000).
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionRecordActivityTest {
	private PaymentServer server;
	/**
	 * Kept so a test can drive the lifecycle, such as the restart after a detail screen.
	 */
	private ActivityController<TransactionRecordActivity> controller;

	@Before
	public void startServer() throws Exception {
		server = AppRun.startServer("stubs/standin/server-data.json");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private TransactionRecordActivity open(String phone) {
		AppRun.settings().edit().putString("BINDPHONENUM", phone).commit();
		controller = Robolectric.buildActivity(TransactionRecordActivity.class).setup();
		return controller.get();
	}

	private static int rows(ListView list) {
		// getCount includes footer views: 11 items with one footer are 10 records.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static View nextPage(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// While a footer exists it is the last item. After it is removed, this would inflate a
		// record row that has no next_page view.
		return adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.next_page);
	}

	@Test
	public void pagesThroughTheRecordsTenAtATimeUntilTheLastPage() throws Exception {
		TransactionRecordActivity activity = open("13800000000");
		final ListView list = (ListView) activity.findViewById(R.id.lv_passenger);
		// Pages of ten: the 25 records load as 10, then 20, then 25.
		assertTrue(AppRun.waitFor(() -> rows(list) == 10));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("手机充值", ((TextView) first.findViewById(R.id.tv_trans_name)).getText().toString());
		assertEquals("2026-12-01", ((TextView) first.findViewById(R.id.tv_trans_data)).getText().toString());
		assertEquals("14:32", ((TextView) first.findViewById(R.id.tv_trans_time)).getText().toString());
		// More records remain, so the footer stays.
		assertEquals(1, list.getFooterViewsCount());

		nextPage(list).performClick();
		assertTrue(AppRun.waitFor(() -> rows(list) == 20));
		assertEquals(1, list.getFooterViewsCount());

		nextPage(list).performClick();
		assertTrue(AppRun.waitFor(() -> rows(list) == 25));
		assertEquals("the last page removes the footer", 0, list.getFooterViewsCount());
		// Row 24 must match the server's 25th record, so the pages are appended in server order
		// without gaps or repeats.
		assertEquals(server.getTransactions("13800000000").get(24).getLocalLogNo(),
				((Map<?, ?>) list.getAdapter().getItem(24)).get("localLogNo"));

		// back from a record's detail, the first page comes again and the next ones can be reached
		list.performItemClick(null, 2, 2);
		controller.pause().stop().restart().start().resume();
		assertTrue(AppRun.waitFor(() -> rows(list) == 10));
		nextPage(list).performClick();
		assertTrue(AppRun.waitFor(() -> rows(list) == 20));

		// after a refund, the first page comes again in place of those listed, and the next ones
		nextPage(list).performClick();
		assertTrue(AppRun.waitFor(() -> rows(list) == 25));
		// A QuitGoods answer makes the list reload its first page in place of the 25 rows, and
		// paging starts over.
		activity.handleResult(IpayXMLData.parse("<r><application>QuitGoods</application></r>"));
		assertTrue(AppRun.waitFor(() -> rows(list) == 10));
		nextPage(list).performClick();
		assertTrue(AppRun.waitFor(() -> rows(list) == 20));
	}

	@Test
	public void failedRecordsShowGrayAndOthersBlue() throws Exception {
		TransactionRecordActivity activity = open("13800000000");
		final ListView list = (ListView) activity.findViewById(R.id.lv_passenger);
		assertTrue(AppRun.waitFor(() -> rows(list) == 10));
		int gray = activity.getResources().getColor(R.color.app_gray_999999);
		int blue = activity.getResources().getColor(R.color.app_blue_56b0d4);
		View recycled = null;
		for (int i = 0; i < 10; i++) {
			// One recycled view is reused across all ten rows, so a gray status that is not reset
			// would show on a blue row.
			recycled = list.getAdapter().getView(i, recycled, list);
			TextView status = (TextView) recycled.findViewById(R.id.tv_trans_status);
			boolean failed = status.getText().toString().contains("交易失败");
			assertEquals(failed ? gray : blue, status.getCurrentTextColor());
		}
	}

	@Test
	public void noRecordsShowsTheNoRecordMessage() throws Exception {
		TransactionRecordActivity activity = open("13900000000");
		// Waits for any toast, then checks its text.
		assertTrue(AppRun.waitFor(() -> ShadowToast.getLatestToast() != null));
		assertEquals(activity.getString(R.string.msg_error_no_transaction_record), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRequestShowsTheServersMessage() throws Exception {
		open("13700000000");
		assertTrue(AppRun.waitFor(() -> ShadowToast.getLatestToast() != null));
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreachableServerShowsTheNetworkMessage() throws Exception {
		// Stopped before the activity opens, so its first request can't connect.
		server.stop();
		TransactionRecordActivity activity = open("13800000000");
		assertTrue(AppRun.waitFor(() -> ShadowToast.getLatestToast() != null));
		assertEquals(activity.getString(R.string.msg_error_net_no_response), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTappedRowOpensItsDetail() throws Exception {
		TransactionRecordActivity activity = open("13800000000");
		final ListView list = (ListView) activity.findViewById(R.id.lv_passenger);
		assertTrue(AppRun.waitFor(() -> rows(list) == 10));
		// Position 2 with a null view; the listener is expected to use the position alone.
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(TransactionRecordDetail.class.getName(), detail.getComponent().getClassName());

		TransactionRecordDetail screen = Robolectric.buildActivity(TransactionRecordDetail.class, detail).setup().get();
		// The detail shows the log number of the record at that position.
		String logNo = (String) ((Map<?, ?>) list.getAdapter().getItem(2)).get("localLogNo");
		assertTrue(AppRun.visibleTexts(screen).contains("流水号：" + logNo));
	}

	@Test
	public void theInstructionButtonOpensTheBindCardInstruction() throws Exception {
		TransactionRecordActivity activity = open("13800000000");
		activity.findViewById(R.id.btn_instruction).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		// The intent names the bind-card instruction, and the instruction screen built from it
		// shows the matching text.
		assertEquals(Constants.INTRO_CODE_BIND_CARD, intent.getStringExtra("INTRO_CODE"));
		UserInstructionActivity screen = Robolectric.buildActivity(UserInstructionActivity.class, intent).setup().get();
		assertEquals(screen.getString(R.string.user_instruction_01),
				((TextView) screen.findViewById(R.id.tv_instruction)).getText().toString());
	}
}
