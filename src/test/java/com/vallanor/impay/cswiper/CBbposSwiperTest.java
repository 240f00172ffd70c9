/*
 * Tests CBbposSwiper against SimulatedCard. Each test sets the card and reader state; detect
 * builds a swiper and waits until detection ends, and read restarts a read and waits for a total
 * count of listener events. RecordingListener keeps the events in order along with the decoded
 * card fields. The default card is handed before and after every test, so a card set by one test
 * doesn't carry over.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallanor.impay.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import standin.SimulatedCard;

/**
 * The BBPOS audio reader (type 8197) as the payment screen drives it: connectCSwiper detects it by
 * its KSN, then each read is stopCSwiper and startCSwiper(order id hex, random hex).
 */
@RunWith(RobolectricTestRunner.class)
public class CBbposSwiperTest {
	private static final String ORDER_HEX = "3230313630313031";
	private static final String RANDOM_HEX = "0102030405060708";
	private final RecordingListener rec = new RecordingListener();
	private CBbposSwiper swiper;

	@Before
	@After
	public void handMagneticCard() {
		SimulatedCard.hand(SimulatedCard.DEFAULT);
	}

	private void detect() throws Exception {
		swiper = new CBbposSwiper(RuntimeEnvironment.getApplication(), rec);
		swiper.connectCSwiper();
		// Detection ends in either detected or detecteError, so waiting for either covers both
		// outcomes.
		assertTrue(AppRun.waitFor(() -> rec.has("detected") || rec.has("detecteError")));
	}

	private void read(int events) throws Exception {
		swiper.stopCSwiper();
		swiper.startCSwiper(ORDER_HEX, RANDOM_HEX);
		// The count includes the events since detect, so a successful read waits for 5: two
		// detection events and three for the swipe.
		assertTrue(AppRun.waitFor(() -> rec.events.size() >= events));
	}

	@Test
	public void detectsTheReaderByItsKsnThenDecodesTheSwipedCard() throws Exception {
		detect();
		assertTrue(swiper.isDevicePresent());
		read(5);
		assertEquals(Arrays.asList("detectStart", "detected", "waitingForCardSwipe", "cardSwipeDetected", "decodeCompleted"),
				rec.events);
		SimulatedCard card = SimulatedCard.current();
		// The masked PAN keeps only the first six and last four digits of the card number.
		assertEquals("622202*********3445", rec.maskedPAN);
		assertEquals("2812", rec.expiryDate);
		assertEquals("ZHANG/SAN", rec.holder);
		assertEquals(card.encTracks(), rec.encTracks);
		assertEquals(card.track2().length(), rec.track2Length);
		assertEquals(card.encTracks(), rec.formatID);
		assertFalse(rec.ksn.isEmpty());
		// A magnetic swipe gives no IC data and reports isIC false.
		assertEquals("", rec.icData);
		assertFalse(rec.isIC);
		swiper.releaseCSwiper();
	}

	@Test
	public void noReaderIsADetectionErrorUntilTheKsnArrivesThenNoDevice() throws Exception {
		SimulatedCard.readerPresent = false;
		detect();
		assertFalse(swiper.isDevicePresent());
		assertEquals(Arrays.asList("detectStart", "detecteError"), rec.events);

		rec.events.clear();
		// The reader is present for detection and removed before the read, so the read reports
		// noDeviceDetected instead of a detection error.
		SimulatedCard.readerPresent = true;
		detect();
		SimulatedCard.readerPresent = false;
		read(3);
		assertEquals(Arrays.asList("detectStart", "detected", "noDeviceDetected"), rec.events);
	}

	@Test
	public void timeoutInterruptionAndDecodeErrorPassThroughOnceDetected() throws Exception {
		detect();
		rec.assertFailedReads(() -> read(2), "timeout", "interrupted", "decodeError");
	}

	@Test
	public void stopDuringAReadDropsItAndDetectionStartsOver() throws Exception {
		detect();
		swiper.startCSwiper(ORDER_HEX, RANDOM_HEX);
		swiper.stopCSwiper();
		// Running the main looper delivers anything the cancelled read posted, and nothing may
		// arrive, not even waitingForCardSwipe.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("detectStart", "detected"), rec.events);

		// After the stop, a timed-out read reports detecteError after waitingForCardSwipe, so
		// detection starts over instead of passing the timeout through.
		SimulatedCard.outcome = SimulatedCard.Outcome.TIMEOUT;
		read(4);
		assertEquals(Arrays.asList("detectStart", "detected", "waitingForCardSwipe", "detecteError"), rec.events);
	}
}
