/*
 * Drives the CXiangyuanSwiper audio reader on the test thread's looper and checks detection, swipe
 * reports and the decoded card. Each test gets a fresh adapter and a PayInfo with real amount 100
 * from handCard, and swipe() repeats the screen's stop-then-start. Failed and ended swipes are
 * checked through the RecordingListener helpers.
 */
package com.vallanor.impay.cswiper;

import static com.vallanor.impay.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.vallanor.impay.data.PayInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.SimulatedCard;

/** The Xiangyuan audio reader 8208, driven as the pay screen drives it. */
@RunWith(RobolectricTestRunner.class)
public class CXiangyuanSwiperTest {
	private static final SimulatedCard CARD = new SimulatedCard("6228480018123456789", "2705", "WANG/WU", "111111", null);
	private final RecordingListener rec = new RecordingListener();
	private CXiangyuanSwiper adapter;
	private PayInfo payInfo = new PayInfo();

	@Before
	public void handCard() {
		SimulatedCard.hand(CARD);
		adapter = new CXiangyuanSwiper(RuntimeEnvironment.getApplication(), rec, new Handler(Looper.myLooper()));
		payInfo.setRealAmt("100");
	}

	/** As swiperCard does for 8208: stop, then start with the order id and random as hex. */
	private void swipe() {
		adapter.stopCSwiper();
		adapter.startCSwiper("32303236", "000123", payInfo);
	}

	@Test
	public void detectsThenReadsTheSwipedCard() throws Exception {
		// Presence follows SimulatedCard.readerPresent before any connect; the absent-reader test
		// sees false.
		assertTrue(adapter.isDevicePresent());
		adapter.connectCSwiper();
		assertTrue(rec.waitFor("detected"));
		swipe();
		assertTrue(waitFor(() -> rec.events.size() == 4));
		assertEquals(Arrays.asList("detectStart", "detected", "waitingForCardSwipe", "decodeCompleted"), rec.events);
		// From the 19-digit PAN 6228480018123456789 the first six and the last four digits stay,
		// and the nine between become asterisks.
		assertEquals("622848*********6789", rec.maskedPAN);
		assertEquals("2705", rec.expiryDate);
		assertEquals("000123", rec.randomNumber);
		assertEquals(CARD.encTracks(), rec.encTracks);
		assertEquals(8208, adapter.getDeviceType());
	}

	@Test
	public void absentReaderFailsDetectionAndFailedSwipesAreReported() throws Exception {
		SimulatedCard.readerPresent = false;
		assertFalse(adapter.isDevicePresent());
		adapter.connectCSwiper();
		assertTrue(rec.waitFor("detecteError"));
		assertFalse(rec.has("detected"));

		SimulatedCard.readerPresent = true;
		// This reader reports a cancelled swipe as interrupted rather than tradeCancel.
		rec.assertFailedReads(this::swipe, "timeout", "interrupted", "decodeError");
	}

	@Test
	public void stopResetAndReleaseEachEndASwipe() throws Exception {
		// No connect runs here, so the expected list is empty and any report, even waiting, fails.
		rec.assertEndsRead(adapter, this::swipe);
	}
}
