package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.PaymentServer;
import standin.SimulatedCard;

/**
 * The bank-card balance query and the payment by bank card (pay tool 01) on the
 * audio reader, from the card read through the PIN to the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CardBalanceAndPayTest {
	/**
	 * This matches the card setUp hands over, so getCardBalance(CARD) follows every payment made
	 * with it.
	 */
	private static final String CARD = "6222020200112233445";
	private static final String PASSWORD_HINT = "请输入银行卡密码（6位数字，无密码可不填）";
	private PaymentServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.startServer("stubs/standin/server-data.json");
		AppRun.settings().edit().putString("BINDPHONENUM", "13800000000").commit();
		// The card's PIN is 123456, and the null fifth argument means it carries no chip data.
		SimulatedCard.hand(new SimulatedCard(CARD, "2812", "ZHANG/SAN", "123456", null));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** As the home page's balance query builds it. */
	private static PayInfo balanceQuery() {
		PayInfo payInfo = new PayInfo();
		payInfo.setDoAction("BankCardBalance");
		// A balance query has no order, so its order id is all zeros.
		payInfo.setOrderId("0000000000000000");
		payInfo.setPhoneNum("13800000000");
		return payInfo;
	}

	private static PayInfo cardPay(String merchantId) {
		PayInfo payInfo = new PayInfo();
		payInfo.setDoAction("JFPalCardPay");
		payInfo.setPayTool("01");
		// The order id is built from the merchant id: "20" + "0001000001" + "0001" gives
		// 2000010000010001, the text the screen shows for the order.
		payInfo.setOrderId("20" + merchantId + "0001");
		payInfo.setTransactAmount("12.34");
		payInfo.setRealAmt("1234");
		payInfo.setMerchantId(merchantId);
		payInfo.setProductId("0000000001");
		payInfo.setPhoneNum("13800000000");
		return payInfo;
	}

	/** Opens the screen, plugs the reader in and waits until the card is read. */
	private static ConfirmScreen swiped(PayInfo payInfo) throws Exception {
		ConfirmScreen screen = ConfirmScreen.open(payInfo);
		screen.plugReader(1);
		// The PIN hint appears only once the card has been read, so after this line a PIN can be
		// typed.
		assertTrue(screen.waitForText(PASSWORD_HINT));
		return screen;
	}

	private static AlertDialog dialogSaying(String message) throws Exception {
		// The wait ends only when the latest alert dialog is showing and its message equals the
		// text exactly. An earlier dialog with other text keeps it waiting.
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void balanceQueryShowsCardAndBalanceAndReswipeReadsTheNextCard() throws Exception {
		ConfirmScreen screen = swiped(balanceQuery());
		screen.type(R.id.et_password, "123456");
		screen.click(R.id.btn_confirm);
		// The seeded 500000 in cents is shown as ￥5000.00.
		assertTrue(screen.waitForText("￥5000.00"));
		// The card number is shown masked: the first six and last four digits, with nine stars in
		// between.
		assertTrue(AppRun.visibleTexts(screen.activity).contains("622202*********3445"));

		// The reswipe reads whichever card is handed over now, so the second query shows this
		// card's balance and masked number.
		SimulatedCard.hand(new SimulatedCard("6228480402564890018", "2706", "LI/SI", "888888", null));
		screen.click(R.id.btn_reswipe);
		assertTrue(screen.waitForText(PASSWORD_HINT));
		screen.type(R.id.et_password, "888888");
		screen.click(R.id.btn_confirm);
		assertTrue(screen.waitForText("￥10.00"));
		assertTrue(AppRun.visibleTexts(screen.activity).contains("622848*********0018"));
	}

	@Test
	public void cardPinMustBeEmptyOrSixDigits() throws Exception {
		ConfirmScreen query = swiped(balanceQuery());
		// A three-digit PIN is refused with a toast before anything is sent. Clearing the field
		// then gives a query without a PIN.
		query.type(R.id.et_password, "123");
		query.click(R.id.btn_confirm);
		assertEquals("密码须为6位数字", ShadowToast.getTextOfLatestToast());
		((EditText) query.activity.findViewById(R.id.et_password)).setText("");
		query.click(R.id.btn_confirm);
		assertTrue("no PIN is a query without PIN", query.waitForText("￥5000.00"));
		query.close();

		// Toasts are reset so that the next assertion cannot pass on the toast the query screen
		// left behind.
		ShadowToast.reset();
		ConfirmScreen pay = swiped(cardPay("0001000001"));
		pay.type(R.id.et_password, "12345");
		pay.click(R.id.btn_confirm);
		assertEquals("密码须为6位数字", ShadowToast.getTextOfLatestToast());
		// A five-digit PIN on a payment is refused the same way, and the card balance is
		// unchanged.
		assertEquals(Long.valueOf(500000), server.getCardBalance(CARD));
	}

	@Test
	public void cardPaymentShowsOrderThenPaysAndAnswers129() throws Exception {
		ConfirmScreen screen = swiped(cardPay("0001000001"));
		// Before paying, the screen shows the order id built by cardPay and the amount.
		assertTrue(AppRun.visibleTexts(screen.activity).containsAll(Arrays.asList("2000010000010001", "￥12.34")));
		screen.type(R.id.et_password, "123456");
		screen.click(R.id.btn_confirm);
		dialogSaying("支付成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.waitFor(() -> screen.activity.isFinishing()));
		assertEquals(129, shadowOf(screen.activity).getResultCode());
		assertEquals(Long.valueOf(500000 - 1234), server.getCardBalance(CARD));
	}

	@Test
	public void signedMerchantsPayOnTheSignatureScreenAndPassItsResultOn() throws Exception {
		// Each signed merchant pays on the signature screen. Only 0009000004 switches the action
		// to JFPalCardPay3 there.
		for (String merchant : new String[] { "0002000002", "0004000001", "0009000004" }) {
			ConfirmScreen screen = swiped(cardPay(merchant));
			screen.type(R.id.et_password, "123456");
			screen.click(R.id.btn_confirm);
			// For these merchants, confirming starts the signature screen for a result instead of
			// showing a success dialog.
			Intent sign = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
			assertEquals(HandSignActivity.class.getName(), sign.getComponent().getClassName());
			HandSignActivity hand = Robolectric.buildActivity(HandSignActivity.class, sign).setup().get();
			hand.findViewById(R.id.btn_sign_ok).performClick();
			assertEquals(merchant.equals("0009000004") ? "JFPalCardPay3" : "JFPalCardPay", hand.payInfo.getDoAction());
			assertTrue(AppRun.waitFor(() -> hand.isFinishing()));
			// The signature screen's result code is handed back to the card screen, which finishes
			// with 128.
			shadowOf(screen.activity).receiveResult(sign, shadowOf(hand).getResultCode(), null);
			assertEquals(128, shadowOf(screen.activity).getResultCode());
			assertTrue(screen.activity.isFinishing());
			screen.close();
		}
		// Three payments of 1234 each, one per signed merchant.
		assertEquals(Long.valueOf(500000 - 3 * 1234), server.getCardBalance(CARD));
	}

	@Test
	public void failedPaymentShowsTheErrorAndWritesBackToTheIcCard() throws Exception {
		// A non-null fifth argument gives the card chip data, so after the read the adapter
		// reports that a write-back to the chip is needed.
		SimulatedCard.hand(new SimulatedCard(CARD, "2812", "ZHANG/SAN", "123456", "9F2608A1B2C3D4E5F60718"));
		ConfirmScreen screen = swiped(cardPay("0001000001"));
		assertTrue("the reader reported a chip", CommonPayConfirmActivity.adapter.isNeedWriteBackIC());
		// The wrong PIN brings up the error dialog and clears the write-back flag. The screen
		// stays open and the balance is untouched.
		screen.type(R.id.et_password, "654321");
		screen.click(R.id.btn_confirm);
		dialogSaying("银行卡密码错误");
		assertTrue(AppRun.waitFor(() -> !CommonPayConfirmActivity.adapter.isNeedWriteBackIC()));
		assertFalse(screen.activity.isFinishing());
		assertEquals(Long.valueOf(500000), server.getCardBalance(CARD));
	}

	@Test
	public void aChipCardWithoutExpiryDateKeepsItsChipDataInTheCardInfo() throws Exception {
		// With an empty expiry, the card info kept on the screen's PayInfo ends with the chip
		// data.
		SimulatedCard.hand(new SimulatedCard(CARD, "", "ZHANG/SAN", "123456", "9F2608A1B2C3D4E5F60718"));
		assertTrue(swiped(balanceQuery()).activity.payInfo.getCardNum().endsWith("9F2608A1B2C3D4E5F60718"));
	}

	@Test
	public void fskReaderQueriesAndPaysWithoutPinAndTheMerchantsPaymentEndsOnTheSuccessScreen() throws Exception {
		// With auto-detection off and device type 8196 saved, the query goes from the plug-in
		// straight to the balance, with no PIN prompt.
		AppRun.settings().edit().putBoolean("SP_SWIPER_AUTO_DETECT", false).putInt("device_type", 8196).commit();
		ConfirmScreen query = ConfirmScreen.open(balanceQuery());
		query.plugReader(1);
		assertTrue(query.waitForText("￥5000.00"));
		query.close();

		ConfirmScreen pay = ConfirmScreen.open(cardPay("0002000002"));
		pay.plugReader(1);
		// The merchant's payment ends by starting PaySuccessActivity, which shows the order id and
		// the amount.
		assertTrue(AppRun.waitFor(() -> shadowOf(pay.activity).peekNextStartedActivity() != null));
		Intent paid = shadowOf(pay.activity).getNextStartedActivity();
		PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, paid).setup().get();
		String shown = String.join(" ", AppRun.visibleTexts(success));
		assertTrue(shown, shown.contains("2000020000020001") && shown.contains("12.34"));
		assertEquals(Long.valueOf(500000 - 1234), server.getCardBalance(CARD));
	}
}
