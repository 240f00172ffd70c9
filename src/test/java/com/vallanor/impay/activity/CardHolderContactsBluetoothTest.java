/*
 * Covers the card holder check, saved cards picked from the server's list, and Bluetooth reader
 * payments on the confirmation screen. Merchant 0004000009 makes the screen fill the holder's name
 * and ID number after the audio reader swipe, and checks both fields again on confirm. The
 * Bluetooth tests save a device type and the Bluetooth flags in settings, open a card payment,
 * then send ACTION_FOUND broadcasts to the screen's scan and pick a row from its list. Orders and
 * dialog checks reuse AccountPayTest's helpers, and payWithPin ends with its success check and
 * result 129.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import standin.PaymentServer;
import standin.SimulatedCard;

/** The Bluetooth reader picker, saved cards and the card holder check. */
@RunWith(RobolectricTestRunner.class)
public class CardHolderContactsBluetoothTest {
	private static final String CARD = "6222020200112233445";
	private PaymentServer server;

	@Before
	public void startServer() throws Exception {
		server = AppRun.startServer("stubs/standin/server-data.json");
		// Orders come from AccountPayTest.order, so the bound phone must be the same one those
		// orders carry.
		AppRun.settings().edit().putString("BINDPHONENUM", AccountPayTest.PHONE).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static PayInfo holderOrder() {
		PayInfo p = AccountPayTest.order("01", "JFPalCardPay");
		// The holder lookup comes with this merchant, which replaces the account test's merchant
		// id.
		p.setMerchantId("0004000009");
		return p;
	}

	private static String text(ConfirmScreen s, int id) {
		return ((TextView) s.activity.findViewById(id)).getText().toString();
	}

	/** Swipes the card in the audio reader for the merchant that needs the holder, until shown. */
	private static ConfirmScreen swiped() throws InterruptedException {
		ConfirmScreen s = ConfirmScreen.open(holderOrder());
		s.plugReader(1);
		// The name field filling in shows that the holder lookup has answered, not just that the
		// card was read.
		assertTrue(AppRun.waitFor(() -> "张三".equals(text(s, R.id.et_card_name))));
		return s;
	}

	private static void payWithPin(ConfirmScreen s) throws InterruptedException {
		s.type(R.id.et_password, "123456");
		s.click(R.id.btn_confirm);
		AccountPayTest.acceptSuccess(s);
	}

	@Test
	public void looksUpAndShowsTheCardHolderBeforePaying() throws Exception {
		ConfirmScreen s = swiped();
		// The looked-up ID number is shown in a visible field.
		assertEquals("110101199003071234", text(s, R.id.et_card_iden));
		assertTrue(s.activity.findViewById(R.id.et_card_iden).isShown());
		payWithPin(s);
		assertEquals(500000L - 1234, (long) server.getCardBalance(CARD));
	}

	@Test
	public void aHolderAnswerWithoutTheIdNumberLeavesBothFieldsToTheUser() throws Exception {
		server.stop();
		// The server is restarted on a temporary copy of the seed data whose holder ID number is
		// empty. The replaced text must match the file's text exactly for the copy to differ.
		Path data = Files.createTempFile("server-data", ".json");
		Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/standin/server-data.json")), "UTF-8")
				.replace("\"idNumber\": \"110101199003071234\"", "\"idNumber\": \"\"").getBytes("UTF-8"));
		server = AppRun.startServer(data.toString());
		ConfirmScreen s = ConfirmScreen.open(holderOrder());
		s.plugReader(1);
		// With no ID number in the answer, the password row still appears, but the name field is
		// left empty for the user.
		assertTrue(AppRun.waitFor(() -> s.activity.findViewById(R.id.llPassword).isShown()));
		assertEquals("", text(s, R.id.et_card_name));
	}

	@Test
	public void holderNameAndIdNumberAreCheckedWhenConfirming() throws Exception {
		ConfirmScreen s = swiped();
		s.type(R.id.et_password, "123456");
		// Each case is a name, an ID number and the toast it should produce: a blank name, a
		// non-Chinese name, and a 10-digit ID number.
		String[][] cases = { { "", "110101199003071234", "请输入真实姓名" },
				{ "Zhang San", "110101199003071234", "姓名须为中文" }, { "张三", "1101011990", "请输入正确的18位身份证号" } };
		for (String[] c : cases) {
			((TextView) s.activity.findViewById(R.id.et_card_name)).setText(c[0]);
			((TextView) s.activity.findViewById(R.id.et_card_iden)).setText(c[1]);
			s.click(R.id.btn_confirm);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// Each case is refused before any request is made, so no dialog is showing.
			assertFalse("nothing is sent", ShadowDialog.getLatestDialog().isShowing());
		}
		((TextView) s.activity.findViewById(R.id.et_card_name)).setText("李四");
		((TextView) s.activity.findViewById(R.id.et_card_iden)).setText("110101199003071234");
		// A well-formed name that does not match the holder is sent, and the server refuses it.
		// The balance stays at 500000.
		s.click(R.id.btn_confirm);
		assertTrue(AppRun.waitFor(() -> AccountPayTest.showing("持卡人姓名或证件号不符") != null));
		assertEquals(500000L, (long) server.getCardBalance(CARD));
	}

	@Test
	public void aSavedCardPickedFromTheServersListFillsCardNumberAndName() throws Exception {
		ConfirmScreen s = swiped();
		// The contacts icon starts TransferContactsHistory. The list it loads from the server has
		// two saved cards.
		s.click(R.id.iv_super_pay_contacts);
		assertTrue(AppRun.waitFor(() -> shadowOf(s.activity).peekNextStartedActivity() != null));
		Intent list = shadowOf(s.activity).getNextStartedActivity();
		TransferContactsHistory history = Robolectric.buildActivity(TransferContactsHistory.class, list).setup().get();
		ListView contacts = (ListView) history.findViewById(R.id.lv_contacts);
		assertEquals(2, contacts.getCount());
		// Picking the second row fills the card number and name on the card screen, and hides the
		// swiper info.
		contacts.performItemClick(null, 1, 1);
		// The result is delivered by hand, so the card screen processes the picked card exactly as
		// the history screen returned it.
		shadowOf(s.activity).receiveResult(list, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
		assertEquals("6217000010002000300", text(s, R.id.et_card_iden));
		assertEquals("王五", text(s, R.id.et_card_name));
		assertEquals(View.GONE, s.activity.findViewById(R.id.llSwiperInfo).getVisibility());
	}

	/** Chooses the Bluetooth reader type and opens a card payment, which scans. */
	private static ConfirmScreen scanning(int type) {
		// The plain card payment order, with no holder lookup merchant.
		return scanning(type, AccountPayTest.order("01", "JFPalCardPay"));
	}

	private static ConfirmScreen scanning(int type, PayInfo order) {
		// The settings are written before the screen opens, so the screen starts a Bluetooth scan
		// for this type instead of waiting for the audio reader.
		AppRun.settings().edit().putInt("device_type", type).putBoolean("isBlueToothSwiper", true)
				.putBoolean("SP_SWIPER_AUTO_DETECT", false).commit();
		return ConfirmScreen.open(order);
	}

	private static ListView found(ConfirmScreen s, String... names) {
		for (int i = 0; i < names.length; i++) {
			// Each device's address ends in its index, so a listed title shows which broadcast it
			// came from.
			BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + i);
			shadowOf(device).setName(names[i]);
			s.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		// Idling the main looper lets the scan's receiver handle every broadcast before the list
		// is read.
		ShadowLooper.idleMainLooper();
		return (ListView) s.activity.findViewById(R.id.listView);
	}

	private static String title(ListView picker, int row) {
		// Each list row is a map whose TITLE entry is the name followed by the address in
		// brackets.
		return (String) ((Map<?, ?>) picker.getItemAtPosition(row)).get("TITLE");
	}

	@Test
	public void paysWithTheBluetoothReaderPickedFromTheScan() throws Exception {
		ConfirmScreen s = scanning(8224);
		// Of the three devices found, type 8224 lists only the DL1 reader. The KB1 reader and the
		// device with an empty name are left out.
		ListView picker = found(s, "DL1-0001", "KB1-0002", "");
		assertEquals(1, picker.getCount());
		assertEquals("DL1-0001(00:11:22:33:44:00)", title(picker, 0));
		// When discovery ends, the screen unregisters its scan receiver, which the next assertion
		// checks on the application.
		s.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		ShadowLooper.idleMainLooper();
		assertFalse("the scan's receiver goes when discovery ends",
				shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
		// Picking the row connects and reads the card, and the password row then appears for the
		// phone PIN.
		picker.performItemClick(null, 0, 0);
		assertTrue(AppRun.waitFor(() -> s.activity.findViewById(R.id.llPassword).isShown()));
		payWithPin(s);
		assertEquals(500000L - 1234, (long) server.getCardBalance(CARD));
	}

	@Test
	public void aCardWithoutExpiryDateKeepsTheReadersMacInTheCardInfo() throws Exception {
		// A card with an empty expiry and no chip data, read on the Bluetooth reader.
		SimulatedCard.hand(new SimulatedCard(CARD, "", "ZHANG/SAN", "123456", null));
		ConfirmScreen s = scanning(8224);
		found(s, "DL1-0001").performItemClick(null, 0, 0);
		assertTrue(AppRun.waitFor(() -> s.activity.findViewById(R.id.llPassword).isShown()));
		// The card info then ends with the value the reader supplies in place of the expiry.
		assertTrue(s.activity.payInfo.getCardNum().endsWith("DC27000001"));
	}

	@Test
	public void thePickerFiltersTheScanByTheChosenType() throws Exception {
		// an MPOS type hides the BZ readers and the MPOS numbers sold as BZ (10085375 to 10090374);
		// an MPOS name without a number is listed
		ListView mpos = found(scanning(8209), "MPOS0100853751", "MPOS0100000018", "BZ-01", "DL1-0001", "MPOS-A1");
		// Only two of the five are listed, in scan order, and both titles carry their own
		// addresses.
		assertEquals(2, mpos.getCount());
		assertEquals("MPOS0100000018(00:11:22:33:44:01)", title(mpos, 0));
		assertEquals("MPOS-A1(00:11:22:33:44:04)", title(mpos, 1));
		// the BZ type lists the BZ readers, those MPOS numbers and MPOS0100011418
		ListView bz = found(scanning(8214), "MPOS0100853751", "MPOS0100000018", "BZ-01", "MPOS0100011418");
		// Three of the four are listed. MPOS0100000018 is left out for this type.
		assertEquals(3, bz.getCount());
		assertEquals("MPOS0100853751(00:11:22:33:44:00)", title(bz, 0));
		assertEquals("BZ-01(00:11:22:33:44:02)", title(bz, 1));
		assertEquals("MPOS0100011418(00:11:22:33:44:03)", title(bz, 2));
	}

	@Test
	public void aReaderWithItsOwnKeypadPaysRightAfterTheCardWithThePinTypedOnIt() throws Exception {
		// On a type 8209 reader, picking it reads the card and pays without any PIN typed on the
		// phone.
		found(scanning(8209), "MPOS0100000018").performItemClick(null, 0, 0);
		assertTrue(AppRun.waitFor(() -> AccountPayTest.showing("支付成功") != null));
		assertEquals(500000L - 1234, (long) server.getCardBalance(CARD));
	}

	@Test
	public void theWhtyPinPadReaderPaysWithTheCardsPinAndARefusedPinPaysNothing() throws Exception {
		// Type 8212 pays with the card's own PIN. A second card whose PIN is refused ends on the
		// PIN error, and the balance stays one payment down.
		found(scanning(8212), "MP5-0001").performItemClick(null, 0, 0);
		assertTrue(AppRun.waitFor(() -> AccountPayTest.showing("支付成功") != null));
		assertEquals(500000L - 1234, (long) server.getCardBalance(CARD));

		SimulatedCard.hand(new SimulatedCard(CARD, "2812", "ZHANG/SAN", "654321", null));
		found(scanning(8212), "MP5-0001").performItemClick(null, 0, 0);
		assertTrue(AppRun.waitFor(() -> AccountPayTest.showing("银行卡密码错误") != null));
		assertEquals(500000L - 1234, (long) server.getCardBalance(CARD));
	}

	@Test
	public void aSignedMerchantsPaymentSendsThePinTypedOnThePhoneFromTheSignatureScreen() throws Exception {
		// A signed merchant on the Bluetooth reader takes the phone PIN, goes through the
		// signature screen and finishes with 128, paying once.
		PayInfo order = AccountPayTest.order("01", "JFPalCardPay");
		order.setMerchantId("0002000002");
		ConfirmScreen s = scanning(8224, order);
		found(s, "DL1-0001").performItemClick(null, 0, 0);
		assertTrue(AppRun.waitFor(() -> s.activity.findViewById(R.id.llPassword).isShown()));
		s.type(R.id.et_password, "123456");
		s.click(R.id.btn_confirm);
		Intent sign = shadowOf(s.activity).getNextStartedActivityForResult().intent;
		HandSignActivity hand = Robolectric.buildActivity(HandSignActivity.class, sign).setup().get();
		hand.findViewById(R.id.btn_sign_ok).performClick();
		assertTrue(AppRun.waitFor(() -> hand.isFinishing()));
		shadowOf(s.activity).receiveResult(sign, shadowOf(hand).getResultCode(), null);
		assertEquals(128, shadowOf(s.activity).getResultCode());
		assertEquals(500000L - 1234, (long) server.getCardBalance(CARD));
	}
}
