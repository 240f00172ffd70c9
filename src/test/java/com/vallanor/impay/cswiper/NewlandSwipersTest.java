/*
 * Drives three Newland adapters as the payment screen does and checks reports, the decoded stripe
 * card, the PIN and the device type. onWorker() runs the screen's reader calls on a separate
 * thread and joins it. The test then runs the main looper through the recorder's waits or
 * ShadowLooper. The audio reader takes start before amount and reads once the amount arrives; the
 * Bluetooth readers take amount then start, and the M13 reads only after the string startCSwiper
 * from swiperCardPin.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dspread.xpos.QPOSService;
import com.newland.mtype.util.ISOUtils;
import com.vallanor.impay.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import standin.SimulatedCard;

/**
 * The Newland readers driven as the payment screen drives them: audio (8199), Bluetooth with
 * keypad (8210) and M13 Bluetooth (8216).
 */
@RunWith(RobolectricTestRunner.class)
public class NewlandSwipersTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private static final String ORDER_ID = "20240101123456";
	private final SimulatedCard card = new SimulatedCard("6222020200112233445", "2812", "ZHANG/SAN", "123456", null);
	/** The random swiperCard makes of the transaction log number "000123". */
	private final byte[] random = { 0x00, 0x01, 0x23 };
	private final RecordingListener rec = new RecordingListener();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		SimulatedCard.hand(card);
	}

	/** swiperCard makes its reader calls on a worker thread. */
	private static void onWorker(Runnable calls) throws InterruptedException {
		Thread worker = new Thread(calls);
		worker.start();
		worker.join();
	}

	/**
	 * Every card here is magnetic, so isIC must be false; the random is passed in to match each
	 * test's start call.
	 */
	private void assertDecoded(String randomNumber) {
		assertEquals(card.maskedPan(), rec.maskedPAN);
		assertEquals("2812", rec.expiryDate);
		assertEquals(card.encTracks(), rec.encTracks);
		assertEquals(randomNumber, rec.randomNumber);
		assertFalse(rec.isIC);
	}

	@Test
	public void audioReaderStartsTheTradeWhenTheAmountComes() throws Exception {
		CNewlandSwiper swiper = new CNewlandSwiper(context, rec);
		assertTrue(swiper.isDevicePresent());
		swiper.connectCSwiper();
		assertTrue(rec.waitFor("getKsnCompleted"));
		onWorker(() -> swiper.startCSwiper(ORDER_ID, "000123"));
		// Idling delivers anything the start posted; the list still holds only the detection
		// reports, so no read has begun.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("detectStart", "getKsnCompleted"), rec.events);

		// The amount alone sets the trade going, and waiting and the decode follow.
		onWorker(() -> swiper.setAmount("000000000100", "cashbackAmount", "156", QPOSService.TransactionType.GOODS));
		assertTrue(rec.waitFor("decodeCompleted"));
		assertEquals(Arrays.asList("detectStart", "getKsnCompleted", "waitingForCardSwipe", "decodeCompleted"),
				rec.events);
		assertDecoded("000123");
		assertNull(swiper.getPin());
		assertEquals(8199, swiper.getDeviceType());
	}

	@Test
	public void bluetoothReaderConnectsByAddressAndTakesThePinOnItsKeypad() throws Exception {
		CNewlandBluetoothSwiper swiper = new CNewlandBluetoothSwiper(context, rec);
		assertTrue(swiper.connectBlueToothCSwiper(ADDRESS));
		// The KSN report marks the connect as done before the worker starts.
		assertTrue(rec.waitFor("getKsnCompleted"));
		onWorker(() -> {
			swiper.setAmount("000000000100", "amount", "156", QPOSService.TransactionType.GOODS);
			swiper.startCSwiper(0, random, ISOUtils.hex2byte(ORDER_ID), 60);
		});
		assertTrue(rec.waitFor("decodeCompleted"));
		assertEquals(Arrays.asList("bluetoothBounding", "bluetoothBounded", "getKsnCompleted", "waitingForCardSwipe",
				"decodeCompleted"), rec.events);
		assertDecoded("000123");
		// The PIN equals the card's fourth constructor argument and is still returned after the
		// reset below.
		assertEquals("123456", swiper.getPin());
		// After the card the screen resets the reader, then sends getPin.
		swiper.resetCSwiper();
		assertEquals("123456", swiper.getPin());
		assertEquals(8210, swiper.getDeviceType());
	}

	@Test
	public void m13ReadsTheCardWhenSwiperCardPinSendsTheOrder() throws Exception {
		CNewlandM13BluetoothSwiper swiper = new CNewlandM13BluetoothSwiper(context, rec);
		assertTrue(swiper.connectBlueToothCSwiper(ADDRESS));
		assertTrue(rec.waitFor("getKsnCompleted"));
		onWorker(() -> {
			swiper.setAmount("000000000100", "amount", "156", QPOSService.TransactionType.GOODS);
			swiper.startCSwiper(0, random, ISOUtils.hex2byte(ORDER_ID), 60);
		});
		ShadowLooper.idleMainLooper();
		// The swiperCard calls stop at waiting; no decode happens until the next call.
		assertEquals(Arrays.asList("bluetoothBounding", "bluetoothBounded", "getKsnCompleted", "waitingForCardSwipe"),
				rec.events);

		// Waiting for the card, the screen calls swiperCardPin.
		swiper.startCSwiper("20240101120000", "000123", ORDER_ID, 0, 30);
		assertTrue(rec.waitFor("decodeCompleted"));
		assertDecoded("000123");
		assertNull(swiper.getPin());
		assertEquals(8216, swiper.getDeviceType());
	}

	@Test
	public void absentReaderIsADetectionError() throws Exception {
		// Audio detection fails as detectStart then detecteError; the Bluetooth connect reports
		// bonding, then detecteError rather than a no-Bluetooth report.
		SimulatedCard.readerPresent = false;
		CNewlandSwiper audio = new CNewlandSwiper(context, rec);
		assertFalse(audio.isDevicePresent());
		audio.connectCSwiper();
		assertTrue(AppRun.waitFor(() -> rec.events.size() == 2));
		assertEquals(Arrays.asList("detectStart", "detecteError"), rec.events);

		// Cleared so that the second adapter's two reports are counted alone.
		rec.events.clear();
		new CNewlandBluetoothSwiper(context, rec).connectBlueToothCSwiper(ADDRESS);
		assertTrue(AppRun.waitFor(() -> rec.events.size() == 2));
		assertEquals(Arrays.asList("bluetoothBounding", "detecteError"), rec.events);
	}

	@Test
	public void stopResetAndReleaseEachEndTheRead() throws Exception {
		CNewlandSwiper swiper = new CNewlandSwiper(context, rec);
		// The read includes setAmount, so the trade is started, yet the empty expected list means
		// no report, even waiting, may be heard after any of the three end calls.
		rec.assertEndsRead(swiper, () -> onWorker(() -> {
			swiper.startCSwiper(ORDER_ID, "000123");
			swiper.setAmount("000000000100", "cashbackAmount", "156", QPOSService.TransactionType.GOODS);
		}));
	}

	@Test
	public void timeoutCancelAndDecodeErrorReachTheScreen() throws Exception {
		CNewlandBluetoothSwiper swiper = new CNewlandBluetoothSwiper(context, rec);
		// Only the start is sent here, with no amount, and each outcome still yields waiting and
		// then its report.
		rec.assertFailedReads(() -> onWorker(() -> swiper.startCSwiper(0, random, ISOUtils.hex2byte(ORDER_ID), 60)),
				"timeout", "tradeCancel", "decodeError");
	}
}
