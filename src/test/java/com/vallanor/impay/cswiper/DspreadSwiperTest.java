/*
 * Drives CDspreadSwiper (8198) on the test thread's looper and checks detection, swipe reports and
 * the decoded chip card. swipe() makes the screen's two calls on a worker thread, start first and
 * amount second, and joins that thread before the test waits for reports. The card handed in setUp
 * carries icData, so every read here is a chip read.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.dspread.xpos.QPOSService;
import com.vallanor.impay.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.SimulatedCard;

/** The Dspread audio reader (8198) driven as the payment screen drives it. */
@RunWith(RobolectricTestRunner.class)
public class DspreadSwiperTest {
	private final SimulatedCard card = new SimulatedCard("6217000010001234567", "2909", "LI/SI", "654321",
			"9F2608A1B2C3D4E5F60708");
	private final RecordingListener rec = new RecordingListener();
	private CDspreadSwiper swiper;

	@Before
	public void setUp() {
		SimulatedCard.hand(card);
		swiper = new CDspreadSwiper(RuntimeEnvironment.getApplication(), rec, new Handler(Looper.myLooper()));
	}

	/** What swiperCard does for 8198 on its worker thread: the start, then the amount. */
	private void swipe() throws InterruptedException {
		Thread worker = new Thread(() -> {
			swiper.startCSwiper("000123", "20240101123456");
			swiper.setAmount("000000000100", "cashbackAmount", "156", QPOSService.TransactionType.GOODS);
		});
		worker.start();
		worker.join();
	}

	@Test
	public void detectsThenReadsTheCardOnceTheAmountIsGiven() throws Exception {
		assertTrue(swiper.isDevicePresent());
		swiper.connectCSwiper();
		assertTrue(rec.waitFor("detected"));
		swipe();
		assertTrue(rec.waitFor("decodeCompleted"));
		assertEquals(Arrays.asList("detectStart", "detected", "waitingForCardSwipe", "decodeCompleted"), rec.events);
		assertEquals(card.maskedPan(), rec.maskedPAN);
		assertEquals("2909", rec.expiryDate);
		assertEquals(card.encTracks(), rec.encTracks);
		assertEquals(card.track2().length(), rec.track2Length);
		assertEquals("000123", rec.randomNumber);
		// Compared in full, so the reported ICC data must equal the card's icData exactly.
		assertEquals(card.icData, rec.icData);
		assertTrue(rec.isIC);
		assertEquals(8198, swiper.getDeviceType());
	}

	@Test
	public void absentReaderIsADetectionError() throws Exception {
		SimulatedCard.readerPresent = false;
		assertFalse(swiper.isDevicePresent());
		swiper.connectCSwiper();
		// Exactly two reports: detection starts, then fails, with no detected between them.
		assertTrue(AppRun.waitFor(() -> rec.events.size() == 2));
		assertEquals(Arrays.asList("detectStart", "detecteError"), rec.events);
	}

	@Test
	public void stopResetAndReleaseEachEndTheRead() throws Exception {
		// Nothing is connected here, so any report before the end call fails the empty expected
		// list.
		rec.assertEndsRead(swiper, this::swipe);
	}

	@Test
	public void timeoutCancelAndDecodeErrorReachTheScreen() throws Exception {
		// Each failure must follow waiting and be named timeout, tradeCancel or decodeError, in
		// that order.
		rec.assertFailedReads(this::swipe, "timeout", "tradeCancel", "decodeError");
	}
}
