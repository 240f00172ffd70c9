package com.vallanor.impay.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.view.BandWxNotice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PaymentServer;

/** Paying from the account, VIP card or e-voucher with a verification code. */
@RunWith(RobolectricTestRunner.class)
public class AccountPayTest {
	/**
	 * Every test stores this as the bound phone, and every order carries it, so the server's
	 * per-phone balances and issued codes match what the screen sends.
	 */
	static final String PHONE = "13800000000";
	private PaymentServer server;
	/**
	 * Every screen opened through open, so stopServer can reach each one's countdown whatever the
	 * test did with it.
	 */
	private List<ConfirmScreen> screens = new ArrayList<ConfirmScreen>();

	@Before
	public void startServer() throws Exception {
		// Each test gets a fresh server seeded from this file, so the starting balances the tests
		// subtract from (100000, 20000, 5000) are the same in every test.
		server = AppRun.startServer("stubs/standin/server-data.json");
		// commit writes the setting synchronously, so it is in place before any screen opens and
		// reads it.
		AppRun.settings().edit().putString("BINDPHONENUM", PHONE).commit();
	}

	/** Ends the countdowns, whose ticks would run on into later tests. */
	@After
	public void stopServer() throws Exception {
		for (ConfirmScreen s : screens) {
			// This moves the screen's private counter to the last step of its count, so the next
			// tick ends the countdown and shows the code button again. The wait ensures that tick
			// has run before the server stops. For a screen that never requested a code, the
			// button is already visible and the wait ends at once.
			ReflectionHelpers.setField(s.activity, "mCount", 39);
			AppRun.waitFor(() -> s.activity.findViewById(R.id.btn_get_validate_code).getVisibility() == View.VISIBLE);
		}
		server.stop();
	}

	private ConfirmScreen open(PayInfo p) {
		// The screen is recorded before it is returned, so it is still wound down if an assertion
		// in the test fails.
		screens.add(ConfirmScreen.open(p));
		return screens.get(screens.size() - 1);
	}

	/**
	 * transactAmount is the display form of the amount and realAmt is the same amount in cents:
	 * 12.34 becomes 1234, which is what every balance falls by. Pay tool 03 gets its own merchant
	 * id, and every other tool shares the second one.
	 */
	static PayInfo order(String payTool, String doAction) {
		PayInfo p = new PayInfo();
		p.setDoAction(doAction);
		p.setPayTool(payTool);
		p.setPhoneNum(PHONE);
		p.setOrderId("2024010100000001");
		p.setTransactAmount("12.34");
		p.setRealAmt("1234");
		p.setMerchantId("03".equals(payTool) ? "0012000001" : "0001000001");
		p.setProductId("0000000000");
		return p;
	}

	/** The alert dialog on screen if it shows the text, else null. */
	static AlertDialog showing(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only the most recent alert dialog is checked. It is returned only while it is showing
		// and one of its visible texts equals the given text, so an older dialog or a dismissed
		// one yields null.
		return d != null && d.isShowing() && AppRun.visibleTexts(d.getWindow().getDecorView()).contains(text) ? d : null;
	}

	/** Accepts the success dialog; the screen answers 129. */
	static void acceptSuccess(ConfirmScreen s) throws InterruptedException {
		// The server answers after the click returns, so the test polls for the dialog instead of
		// checking it once.
		assertTrue(AppRun.waitFor(() -> showing("支付成功") != null));
		showing("支付成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes only after the positive button is pressed. The 129 result code is
		// what the caller receives for a completed payment on this screen.
		assertTrue(AppRun.waitFor(() -> s.activity.isFinishing()));
		assertEquals(129, shadowOf(s.activity).getResultCode());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static TextView text(ConfirmScreen s, int id) {
		return (TextView) s.activity.findViewById(id);
	}

	/** Asks for the code and types it back as the SMS shows it. */
	private void getCode(ConfirmScreen s) throws InterruptedException {
		s.click(R.id.btn_get_validate_code);
		// The first countdown figure appearing shows that the request went out, so the server has
		// a code on record for the phone when the next line reads it.
		assertTrue(s.waitForText("39"));
		// The code is set directly on the field, bypassing any keyboard, exactly as the server
		// issued it.
		text(s, R.id.et_validate_code).setText(server.getLastMobileMac(PHONE));
	}

	private void pay(ConfirmScreen s) throws InterruptedException {
		getCode(s);
		s.type(R.id.et_acc_pay_pwd, "123456");
		s.click(R.id.btn_account_pay);
		acceptSuccess(s);
	}

	@Test
	public void paysFromTheAccountWithPasswordAndCode() throws Exception {
		ConfirmScreen s = open(order("02", "JFPalAcctPay"));
		// Before any payment, the screen shows the account balance label and the order amount.
		assertTrue(AppRun.visibleTexts(s.activity).containsAll(Arrays.asList("账户余额: ", "￥12.34")));
		pay(s);
		// 100000 is the seeded account balance, and it drops by realAmt (1234), not by the
		// displayed 12.34.
		assertEquals(100000L - 1234, (long) server.getBalance(PHONE));
	}

	@Test
	public void paysFromTheVipCardAndTheEVoucher() throws Exception {
		// A VIP card payment and its own balance: 20000 seeded, less 1234.
		pay(open(order("03", "JFPalCarPayment")));
		assertEquals(20000L - 1234, (long) server.getVipBalance(PHONE));
		PayInfo voucher = order("04", "PrepaidPay");
		// The e-voucher order needs a card index and a card id, and index "1" is also the key
		// getPrepaidBalance uses. The order id is changed so that this is a second, distinct
		// order.
		voucher.setCardIdx("1");
		voucher.setCardId("9001000000001234");
		voucher.setOrderId("2024010100000002");
		pay(open(voucher));
		assertEquals(5000L - 1234, (long) server.getPrepaidBalance(PHONE, "1"));
	}

	@Test
	public void refusesToPayUntilPasswordCodeAndCodeRequestAreThereInThatOrder() throws Exception {
		ConfirmScreen s = open(order("02", "JFPalAcctPay"));
		// Each refusal is checked in turn: no password, then no code, then a typed code with no
		// request made. Each one is a toast shown before anything is sent, so it can be read
		// immediately after the click.
		s.click(R.id.btn_account_pay);
		assertEquals("请输入支付密码", toast());
		s.type(R.id.et_acc_pay_pwd, "123456");
		s.click(R.id.btn_account_pay);
		assertEquals("请输入验证码", toast());
		// A code typed without a prior request is still refused, so the check is on the request
		// itself and not just on the field being filled.
		text(s, R.id.et_validate_code).setText("123456");
		s.click(R.id.btn_account_pay);
		assertEquals("请先获取验证码", toast());

		getCode(s);
		// Appending a digit makes the code wrong. The server rejects it, the toast arrives
		// asynchronously, and the balance stays at its seeded 100000.
		text(s, R.id.et_validate_code).setText(server.getLastMobileMac(PHONE) + "0");
		s.click(R.id.btn_account_pay);
		assertTrue(AppRun.waitFor(() -> "验证码错误".equals(toast())));
		assertEquals(100000L, (long) server.getBalance(PHONE));
	}

	@Test
	public void countsFortySecondsDownThenBringsTheCodeButtonsBack() throws Exception {
		ConfirmScreen s = open(order("02", "JFPalAcctPay"));
		getCode(s);
		// While the countdown runs, both the SMS and the WeChat code buttons are hidden.
		assertFalse(s.activity.findViewById(R.id.btn_get_validate_code).isShown());
		assertFalse(s.activity.findViewById(R.id.btn_wx_get_validate_code).isShown());
		ReflectionHelpers.setField(s.activity, "mCount", 37); // skips to the 38th second
		// The display reaches 02 before the end. Once the count finishes, both code buttons come
		// back and the wait layout is hidden.
		assertTrue(s.waitForText("02"));
		assertTrue(AppRun.waitFor(() -> s.activity.findViewById(R.id.btn_get_validate_code).isShown()));
		assertTrue(s.activity.findViewById(R.id.btn_wx_get_validate_code).isShown());
		assertFalse(s.activity.findViewById(R.id.ll_wait_layout).isShown());
	}

	@Test
	public void popupKeyboardTypesShiftedLettersSymbolsAndDigitsInRandomOrderAndClears() throws Exception {
		ConfirmScreen s = open(order("02", "JFPalAcctPay"));
		s.type(R.id.et_acc_pay_pwd, "aB#1");
		assertEquals("aB#1", text(s, R.id.et_acc_pay_pwd).getText().toString());
		// One string per opening of the popup keyboard, holding the digit keys' labels in key
		// order.
		String[] orders = { "", "" };
		for (int i = 0; i < 2; i++) {
			// A touch-up event on the password field opens the popup keyboard. The view is then
			// read from the activity's private popView field.
			s.activity.findViewById(R.id.et_acc_pay_pwd).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			View keyboard = ReflectionHelpers.getField(s.activity, "popView");
			for (int n = 1; n <= 10; n++) {
				// The ten digit keys have numbered ids, btn_digital1 to btn_digital10, so each id
				// is looked up by name.
				int key = s.activity.getResources().getIdentifier("btn_digital" + n, "id", s.activity.getPackageName());
				orders[i] += ((TextView) keyboard.findViewById(key)).getText();
			}
			// Clear followed by OK closes the keyboard with the field emptied, which the check
			// after the loop confirms.
			keyboard.findViewById(R.id.btn_clear).performClick();
			keyboard.findViewById(R.id.btn_keyboard_ok).performClick();
		}
		assertEquals("", text(s, R.id.et_acc_pay_pwd).getText().toString());
		// Two different key orders show that the digits are reshuffled each time the keyboard
		// opens.
		assertNotEquals(orders[0], orders[1]);
		char[] digits = orders[0].toCharArray();
		Arrays.sort(digits);
		// Sorting the first layout's labels into 0123456789 shows that each digit appears on
		// exactly one key.
		assertEquals("0123456789", new String(digits));
	}

	@Test
	public void weChatCodeButtonShowsTheBindNoticeWhoseNowOpensBindingWhereTheAgentHasWeChat() throws Exception {
		// With both WeChat settings at "1", the bind notice's button only shows a toast and starts
		// nothing. After wx_agents_code becomes "0", the same button opens BundWxActivity with
		// bundFlag "1" and dismisses the notice.
		AppRun.settings().edit().putString("wx_user_code", "1").putString("wx_agents_code", "1").commit();
		ConfirmScreen s = open(order("02", "JFPalAcctPay"));
		s.click(R.id.btn_wx_get_validate_code);
		((BandWxNotice) ShadowDialog.getLatestDialog()).tv_band_now.performClick();
		assertEquals("暂未开通公众微信号，请使用短信验证方式", toast());
		assertNull(shadowOf(s.activity).getNextStartedActivity());

		AppRun.settings().edit().putString("wx_agents_code", "0").commit();
		s.click(R.id.btn_wx_get_validate_code);
		BandWxNotice notice = (BandWxNotice) ShadowDialog.getLatestDialog();
		notice.tv_band_now.performClick();
		Intent next = shadowOf(s.activity).getNextStartedActivity();
		assertEquals(BundWxActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("bundFlag"));
		assertFalse(notice.isShowing());
	}

	@Test
	public void weChatCodeButtonRequestsACodeWhenTheUserHasWeChat() throws Exception {
		// With wx_user_code at "0", the WeChat button requests a code directly: the countdown
		// starts and the server has issued a code for the phone.
		AppRun.settings().edit().putString("wx_user_code", "0").commit();
		ConfirmScreen s = open(order("03", "JFPalCarPayment"));
		s.click(R.id.btn_wx_get_validate_code);
		assertTrue(s.waitForText("39"));
		assertNotNull(server.getLastMobileMac(PHONE));
	}
}
