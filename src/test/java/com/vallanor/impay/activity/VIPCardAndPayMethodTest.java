/*
 * Covers the VIP card screens and CommonPayMethodActivity from end to end against a PaymentServer,
 * whose seed file useData can swap. Each screen is built from the intent its caller started,
 * captured by opened, and results are fed back with receiveResult as the system would. Payment
 * goes through ConfirmScreen. pay requests a code, types the password on the popup keyboard,
 * enters the code the server last issued, submits, and returns the confirm activity's result code.
 * Each ConfirmScreen opened is kept in confirms, so the teardown can end its code countdown before
 * the server stops.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vallanor.impay.AppRun;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.scheme.data.SchemePayParams;
import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.PaymentServer;

/** The VIP card page, its refund, recharge and records, and the pay-method screen from each caller. */
@RunWith(RobolectricTestRunner.class)
public class VIPCardAndPayMethodTest {
	private static final String PHONE = "13800000000";
	private PaymentServer server;
	/**
	 * Each confirm screen opened in the current test, ended by the teardown.
	 */
	private final List<ConfirmScreen> confirms = new ArrayList<ConfirmScreen>();

	@Before
	public void startServer() throws Exception {
		// The default seed; a test may replace it through useData.
		useData("stubs/standin/server-data.json");
		AppRun.settings().edit().putString("BINDPHONENUM", PHONE).commit();
	}

	@After
	public void stopServer() throws Exception {
		// a code countdown runs on after its screen, ticking each second: end it
		for (ConfirmScreen c : confirms) {
			ReflectionHelpers.setField(c.activity, "mCount", 40);
		}
		// Waits until no screen reports its wait as running, so no tick comes after the server has
		// stopped.
		AppRun.waitFor(() -> confirms.stream().noneMatch(c -> ReflectionHelpers.<Boolean>getField(c.activity, "isRunningWait")));
		server.stop();
	}

	private void useData(String file) throws Exception {
		// The server already running is stopped before the new file's server starts.
		if (server != null) {
			server.stop();
		}
		server = AppRun.startServer(file);
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the activity opens. */
	private static Intent opened(Activity a) throws InterruptedException {
		assertTrue(AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}

	/** The texts of the views, joined by spaces. */
	private static String text(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// No separator before the first text, so three views give their texts with two spaces
			// between.
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
		}
		return sb.toString();
	}

	private static VIPCardActivity card(String balance) throws InterruptedException {
		VIPCardActivity card = start(VIPCardActivity.class, new Intent());
		// Waiting for this exact balance text shows the card's request has answered.
		assertTrue(AppRun.waitFor(() -> balance.equals(text(card, R.id.vip_tv_balance))));
		return card;
	}

	private static AlertDialog shown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// null unless the latest dialog exists and still shows, so one already dismissed doesn't
		// count.
		return d != null && d.isShowing() ? d : null;
	}

	/** Opens the confirm screen the caller opened. */
	private ConfirmScreen confirm(Intent toConfirm) {
		confirms.add(ConfirmScreen.open((PayInfo) toConfirm.getSerializableExtra("payInfo")));
		return confirms.get(confirms.size() - 1);
	}

	/** Pays on the confirm screen with password and code; its result code. */
	private int pay(ConfirmScreen c) throws InterruptedException {
		// The code button turns disabled once the code request has gone through and its countdown
		// has begun; only then does the server hold a code to read.
		c.click(R.id.btn_get_validate_code);
		assertTrue(AppRun.waitFor(() -> !c.activity.findViewById(R.id.btn_get_validate_code).isEnabled()));
		c.type(R.id.et_acc_pay_pwd, "123456");
		((EditText) c.activity.findViewById(R.id.et_validate_code)).setText(server.getLastMobileMac(PHONE));
		c.click(R.id.btn_account_pay);
		// Submitting either finishes the activity or opens a dialog; a dialog with a positive
		// button is confirmed.
		assertTrue(AppRun.waitFor(() -> c.activity.isFinishing() || shown() != null));
		if (shown() != null && shown().getButton(AlertDialog.BUTTON_POSITIVE) != null) {
			shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Two seconds of main-looper time let delayed steps run before the result code is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(c.activity).getResultCode();
	}

	@Test
	public void vipCardShowsDashesUntilTheBalanceAnswersThenTheCardAndOpensItsLinks() throws Exception {
		// Only created, so the dashes and the disabled refund button show the state before the
		// balance request; starting the lifecycle brings the answer.
		ActivityController<VIPCardActivity> controller = Robolectric.buildActivity(VIPCardActivity.class).create();
		VIPCardActivity card = controller.get();
		assertEquals("-- -- --", text(card, R.id.vip_tv_balance, R.id.vip_tv_vipcard_number, R.id.vip_tv_vipcard_date));
		assertFalse(card.findViewById(R.id.vip_btn_money_back).isEnabled());
		controller.start().resume().visible();
		assertTrue(AppRun.waitFor(() -> card.findViewById(R.id.vip_btn_money_back).isEnabled()));
		assertEquals("￥200.00 8800100000000001 2025-06-18",
				text(card, R.id.vip_tv_balance, R.id.vip_tv_vipcard_number, R.id.vip_tv_vipcard_date));
		card.findViewById(R.id.vip_btn_rechargeable).performClick();
		assertEquals("即将上线，敬请期待", ShadowToast.getTextOfLatestToast());
		card.findViewById(R.id.vip_tv_paydetail).performClick();
		assertEquals(VIPPayInfoActivity.class.getName(), opened(card).getComponent().getClassName());
		card.findViewById(R.id.vip_tv_userInstruction).performClick();
		assertEquals("02", opened(card).getStringExtra("INTRO_CODE"));
	}

	@Test
	public void vipCardServerRefusalOpensTheDialogThatClosesThePageButNoAnswerOnlyToasts() throws Exception {
		// A phone with no card is refused by the server; the dialog's positive button finishes the
		// page.
		AppRun.settings().edit().putString("BINDPHONENUM", "13900000000").commit();
		VIPCardActivity card = start(VIPCardActivity.class, new Intent());
		assertTrue(AppRun.waitFor(() -> shown() != null));
		assertEquals("未开通会员卡\n", shadowOf(shown()).getMessage().toString());
		shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.waitFor(card::isFinishing));

		// With no server the page only toasts and enables refund, and the balance keeps its
		// dashes.
		server.stop();
		VIPCardActivity offline = start(VIPCardActivity.class, new Intent());
		assertTrue(AppRun.waitFor(() -> offline.findViewById(R.id.vip_btn_money_back).isEnabled()));
		assertEquals("网络连接失败，请稍后再试 --", ShadowToast.getTextOfLatestToast() + " " + text(offline, R.id.vip_tv_balance));
		assertFalse(offline.isFinishing());
	}

	@Test
	public void refundOfTheBalanceIsOrderedAndPaidFromTheVipCardThroughTheConfirmScreen() throws Exception {
		VIPCardActivity card = card("￥200.00");
		card.findViewById(R.id.vip_btn_money_back).performClick();
		VIPMoneyBackActivity back = start(VIPMoneyBackActivity.class, opened(card));
		// Amount after the fee, balance and fee: 198.80 plus 1.20 makes 200.00.
		assertEquals("198.80 200.00 1.20", text(back, R.id.vip_moneyback_tv_balance1, R.id.vip_moneyback_tv_balance2,
				R.id.vip_moneyback_tv_balance3));
		back.findViewById(R.id.vip_btn_moneybackForJF).performClick();
		Intent toConfirm = opened(back);
		// Paying empties the card, and the refund is recorded as a transaction.
		assertEquals(129, pay(confirm(toConfirm)));
		assertEquals(Long.valueOf(0), server.getVipBalance(PHONE));
		assertTrue(server.getTransactions(PHONE).stream().anyMatch(t -> "会员卡退款".equals(t.getTransName())));
		// needFlush is cleared first, so the check shows that receiving the result sets it.
		AppRun.settings().edit().putBoolean("needFlush", false).commit();
		shadowOf(back).receiveResult(toConfirm, 129, null);
		assertTrue(back.isFinishing() && AppRun.settings().getBoolean("needFlush", false));
	}

	@Test
	public void refundIsRefusedUnderOneYuanAndItsFiguresAreFlooredToCents() throws Exception {
		// This seed holds a card balance under one yuan.
		useData("src/test/resources/standin/vip-records.json");
		VIPCardActivity card = card("￥0.99");
		card.findViewById(R.id.vip_btn_money_back).performClick();
		assertEquals("你的卡内余额不足1元,无法退款.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(card).getNextStartedActivity());
		// Each case gives money, reimburseScale and the expected figures. 12.35 × 0.0079 =
		// 0.097565 is floored to 0.09, leaving 12.26, where rounding would give 0.10. 2.01 × 0.006
		// = 0.01206 gives 0.01, leaving 2.00.
		String[][] cases = { { "12.35", "0.0079", "12.26 12.35 0.09" }, { "2.01", "0.006", "2.00 2.01 0.01" } };
		for (String[] c : cases) {
			VIPMoneyBackActivity back = start(VIPMoneyBackActivity.class,
					new Intent().putExtra("money", c[0]).putExtra("reimburseScale", c[1]).putExtra("cardNum", "1"));
			assertEquals(c[2], text(back, R.id.vip_moneyback_tv_balance1, R.id.vip_moneyback_tv_balance2,
					R.id.vip_moneyback_tv_balance3));
		}
	}

	@Test
	public void rechargeOfAPresetPaidFromTheAccountShowsOnTheVipCard() throws Exception {
		VIPCardRechargeableActivity recharge = start(VIPCardRechargeableActivity.class,
				new Intent().putExtra("cardNum", "8800100000000001"));
		// Preset 300, paid with pay tool 02 from the account.
		recharge.findViewById(R.id.vip_rg_tv_300).performClick();
		recharge.findViewById(R.id.vip_rg_btn_next).performClick();
		Intent toMethod = opened(recharge);
		CommonPayMethodActivity method = start(CommonPayMethodActivity.class, toMethod);
		assertTrue(AppRun.visibleTexts(method).contains("￥300.00"));
		method.findViewById(R.id.rb_pay_tool_02).performClick();
		method.findViewById(R.id.btn_pay_method_next).performClick();
		Intent toConfirm = opened(method);
		// Results pass back step by step: confirm's code to the method screen, then the method
		// screen's result to recharge, as each would return on finishing.
		shadowOf(method).receiveResult(toConfirm, pay(confirm(toConfirm)), null);
		shadowOf(recharge).receiveResult(toMethod, shadowOf(method).getResultCode(), null);
		assertTrue(method.isFinishing() && recharge.isFinishing());
		// Balances are in cents: the account drops by the 30000 preset to 70000, and the card
		// rises from ￥200.00 to ￥500.00.
		assertEquals(Long.valueOf(70000), server.getBalance(PHONE));
		card("￥500.00");
	}

	/** Presses next: the amount handed to the pay-method screen, else the toast shown. */
	private static String next(VIPCardRechargeableActivity r) {
		ShadowToast.reset();
		r.findViewById(R.id.vip_rg_btn_next).performClick();
		// peek leaves the intent in place; callers consume it themselves.
		Intent toMethod = shadowOf(r).peekNextStartedActivity();
		return toMethod == null ? ShadowToast.getTextOfLatestToast()
				: ((PayInfo) toMethod.getSerializableExtra("payInfo")).getTransactAmount();
	}

	@Test
	public void rechargeAmountIsTypedWithinItsRulesPaddedToCentsAndKeptBetween10And5000() throws Exception {
		VIPCardRechargeableActivity r = start(VIPCardRechargeableActivity.class, new Intent());
		EditText custom = (EditText) r.findViewById(R.id.vip_rg_et_custom_money);
		assertEquals("请选择或输入充值金额", next(r));
		// Each string is appended one character at a time, as typing does. A leading 0 is refused,
		// a third decimal is dropped, a second dot is dropped, and a fifth integer digit is
		// refused.
		String[][] typed = { { "0", "" }, { "12.345", "12.34" }, { "1.2.", "1.2" }, { "12345", "1234" } };
		for (String[] t : typed) {
			custom.setText("");
			for (char c : t[0].toCharArray()) {
				custom.append(String.valueOf(c));
			}
			assertEquals(t[0], t[1], custom.getText().toString());
		}
		// Both bounds are inclusive: 5000 passes and 5000.01 fails. A valid amount is padded to
		// two decimals, a trailing dot included.
		String[][] amounts = { { "9.99", "充值金额不能少于10元" }, { "5000.01", "充值金额不能超过5000元" },
				{ "123456789.5", "充值金额不能超过5000元" },
				{ "12", "￥12.00" }, { "12.", "￥12.00" }, { "12.5", "￥12.50" }, { "5000", "￥5000.00" } };
		for (String[] a : amounts) {
			custom.setText(a[0]);
			assertEquals(a[0], a[1], next(r));
			// Consumes the started intent, if any, so the next call's peek sees only its own.
			shadowOf(r).getNextStartedActivity();
		}
		r.findViewById(R.id.vip_rg_tv_300).performClick();
		// Typing deselects the preset, shown by its white text, and clearing the field selects it
		// again.
		custom.setText("20");
		custom.setText("");
		assertEquals(Color.WHITE, ((TextView) r.findViewById(R.id.vip_rg_tv_300)).getCurrentTextColor());
		assertEquals("emptying the field brings the preset back", "￥300.00", next(r));
		Intent toMethod = shadowOf(r).getNextStartedActivity();
		// A canceled result leaves the screen open; result 131 finishes it and sets needFlush.
		shadowOf(r).receiveResult(toMethod, Activity.RESULT_CANCELED, null);
		assertFalse(r.isFinishing());
		shadowOf(r).receiveResult(toMethod, 131, null);
		assertTrue(r.isFinishing() && AppRun.settings().getBoolean("needFlush", false));
	}

	private static int colour(ListView list, int row) {
		TextView money = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.vipdetail_tv_money);
		Spanned text = (Spanned) money.getText();
		// Takes the colour of the first ForegroundColorSpan on the amount; the text must be
		// Spanned.
		return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void vipRecordsComeTenAPageWithRechargesInYellowAndOpenTheirDetail() throws Exception {
		useData("src/test/resources/standin/vip-records.json");
		VIPPayInfoActivity records = start(VIPPayInfoActivity.class, new Intent());
		ListView list = (ListView) records.findViewById(R.id.vip_list_paydetail);
		// Ten records plus a footer make 11 items. The next page adds one record and removes the
		// footer, giving 12.
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 11));
		assertEquals("[会员卡充值, 2026-10-28 10:00, +￥10.00][VIP卡消费, 2026-10-27 11:01, -￥10.01]",
				"" + AppRun.visibleTexts(list.getAdapter().getView(0, null, list))
						+ AppRun.visibleTexts(list.getAdapter().getView(1, null, list)));
		assertEquals(Color.rgb(250, 195, 50), colour(list, 0));
		assertEquals(Color.rgb(102, 184, 218), colour(list, 1));
		list.getAdapter().getView(10, null, list).findViewById(R.id.next_page).performClick();
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 12));
		assertEquals("no footer after the last page", 0, list.getFooterViewsCount());
		// Row 11 is the single record of the second page, and its detail extra carries its log
		// number.
		list.performItemClick(null, 11, 11);
		assertTrue(opened(records).getStringExtra("transaction").contains("流水号|000211"));
	}

	/** As the scheme pay login builds it (amount in cents, branch 2). */
	private static PayInfo scheme() {
		// Gson's lenient parsing accepts the unquoted keys and single quotes. The amount 1234 is
		// in cents and shows as ￥12.34.
		SchemePayParams params = new Gson().fromJson("{partnerId:'P01',orderId:'SO1',productId:'01',"
				+ "productName:'话费',amount:'1234',notifyUrl:'http://n',notifyServer:'s',sign:'x'}", SchemePayParams.class);
		PayInfo p = new PayInfo();
		p.setsParams(params);
		p.setProductType(params.getProductName());
		p.setTransactAmount(params.getAmount());
		p.setOrderDesc(params.getPartnerId());
		p.setBranchType(2);
		p.setMerchantId("0009000009");
		p.setProductId(params.getProductId());
		p.setPhoneNum(PHONE);
		return p;
	}

	/** As a web page's doPay builds it. */
	private static PayInfo web() {
		PayInfo p = new PayInfo();
		p.setDoAction("SubmitOrder");
		p.setProductType("商城");
		p.setTransactAmount("\uffe512.34");
		p.setMerchantId("0005000001");
		p.setProductId("0000000002");
		p.setOrderDesc("图书");
		p.setOrderRemark("");
		return p;
	}

	@Test
	public void payMethodTakesEachCallersOrderThroughEachPayToolToTheConfirmScreenAndBack() throws Exception {
		// Each case gives the order, the pay-tool suffix, the expected doAction, the confirm title
		// and the expected result code. Tool 01 is not paid and ends canceled.
		Object[][] cases = { { scheme(), "02", "JFPalAcctPay", "账户余额支付", 133 },
				{ web(), "01", "JFPalCardPay", "银行卡支付", 0 }, { web(), "03", "JFPalCarPayment", "会员卡支付", 129 },
				{ web(), "04", "PrepaidPay", "电子券支付", 129 } };
		for (Object[] c : cases) {
			CommonPayMethodActivity method = start(CommonPayMethodActivity.class, new Intent().putExtra("payInfo", (PayInfo) c[0]));
			assertTrue(AppRun.visibleTexts(method).contains("￥12.34"));
			// The radio button's id is looked up by name on R.id through reflection.
			method.findViewById(R.id.class.getField("rb_pay_tool_" + c[1]).getInt(null)).performClick();
			method.findViewById(R.id.btn_pay_method_next).performClick();
			Intent toConfirm = opened(method);
			ConfirmScreen confirm = confirm(toConfirm);
			PayInfo sent = (PayInfo) toConfirm.getSerializableExtra("payInfo");
			assertEquals("" + c[1] + c[2] + PHONE, sent.getPayTool() + sent.getDoAction() + sent.getPhoneNum());
			assertEquals(c[3], text(confirm.activity, R.id.tv_title));
			// A non-zero result finishes the method screen and becomes its own result; a cancel
			// leaves it open.
			int result = "01".equals(c[1]) ? Activity.RESULT_CANCELED : pay(confirm);
			assertEquals(c[4], result);
			shadowOf(method).receiveResult(toConfirm, result, null);
			assertEquals(result != 0, method.isFinishing());
			assertEquals(result, shadowOf(method).getResultCode());
		}
		// Each paid case took 1234 cents from one balance: the account from 100000, the VIP card
		// from 20000 and the prepaid from 5000.
		assertEquals("98766 18766 3766", server.getBalance(PHONE) + " " + server.getVipBalance(PHONE) + " "
				+ server.getPrepaidBalance(PHONE, "1"));
	}
}
