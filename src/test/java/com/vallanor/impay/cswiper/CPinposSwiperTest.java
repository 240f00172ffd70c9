/*
 * Drives CPinposSwiper and its BZ subclass through a RecordingListener as the pay screen does, and
 * checks the report order, the decoded card and the PIN. connected() builds either variant on the
 * test thread's looper and waits for detection. readThroughSwiperCardPin() then issues
 * startCSwiperEx and, once waiting is reported, the string startCSwiper that completes the read.
 * Events are never cleared, so every expected list begins with the connect reports.
 */
package com.vallanor.impay.cswiper;

import static com.vallanor.impay.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

/** The Pinpos readers 8200 (keypad) and 8214 (BZ), driven as the pay screen drives them. */
@RunWith(RobolectricTestRunner.class)
public class CPinposSwiperTest {
	private static final SimulatedCard CARD = new SimulatedCard("6222020200112233445", "2812", "LI/SI", "654321", null);
	private final RecordingListener rec = new RecordingListener();

	@Before
	public void handCard() {
		SimulatedCard.hand(CARD);
	}

	/**
	 * Both variants share one constructor shape; a handler on this thread's looper lets posted
	 * reports land while waitFor runs that looper.
	 */
	private CPinposSwiper connected(boolean bz) throws Exception {
		Handler handler = new Handler(Looper.myLooper());
		CPinposSwiper adapter = bz ? new CPinposBZSwiper(RuntimeEnvironment.getApplication(), rec, handler, new PayInfo())
				: new CPinposSwiper(RuntimeEnvironment.getApplication(), rec, handler, new PayInfo());
		assertTrue(adapter.connectBlueToothCSwiper("00:11:22:33:44:55"));
		assertTrue(rec.waitFor("detected"));
		return adapter;
	}

	/** Message 114 runs swiperCard (startCSwiperEx), the waiting report 404 runs swiperCardPin. */
	private void readThroughSwiperCardPin(CPinposSwiper adapter) throws Exception {
		// A null result means nothing is decoded at this step; the card arrives later through
		// decodeCompleted.
		assertNull(adapter.startCSwiperEx(new byte[] { 0x00, 0x01, 0x23 }, "2026121600001".getBytes(), "100"));
		assertTrue(rec.waitFor("waitingForCardSwipe"));
		adapter.startCSwiper("20261216120000", "000123", "2026121600001", 0, 30);
		assertTrue(waitFor(() -> rec.events.size() == 5));
		assertEquals(Arrays.asList("bluetoothBounding", "bluetoothBounded", "detected", "waitingForCardSwipe",
				"decodeCompleted"), rec.events);
		assertEquals("622202*********3445", rec.maskedPAN);
		assertEquals("2812", rec.expiryDate);
		// Matches the random string given to startCSwiper, which is also the hex of the bytes 00
		// 01 23 given to startCSwiperEx.
		assertEquals("000123", rec.randomNumber);
		assertEquals(CARD.encTracks(), rec.encTracks);
	}

	@Test
	public void keypadReaderGivesCardAndPinKeptThroughTheResetBeforeTheScreenReadsIt() throws Exception {
		CPinposSwiper adapter = connected(false);
		readThroughSwiperCardPin(adapter);
		assertEquals(8200, adapter.getDeviceType());
		// The reset falls between the read and getPin, as on the pay screen, and the PIN taken
		// from CARD's fourth argument survives it.
		adapter.resetCSwiper();
		assertEquals("654321", adapter.getPin());
	}

	@Test
	public void bzReaderGivesTheCardWithoutAPin() throws Exception {
		CPinposSwiper adapter = connected(true);
		readThroughSwiperCardPin(adapter);
		assertEquals(8214, adapter.getDeviceType());
		assertNull(adapter.getPin());
	}

	@Test
	public void absentReaderAndFailedReadsAreReported() throws Exception {
		SimulatedCard.readerPresent = false;
		new CPinposSwiper(RuntimeEnvironment.getApplication(), rec, new Handler(Looper.myLooper()), new PayInfo())
				.connectBlueToothCSwiper("00:11:22:33:44:55");
		assertTrue(rec.waitFor("detectNoBlueTooth"));
		assertFalse(rec.has("detected"));

		SimulatedCard.readerPresent = true;
		CPinposSwiper adapter = connected(false);
		// Each pair maps a SimulatedCard.Outcome constant name to the report it should produce;
		// valueOf throws for a name that is not a constant.
		String[][] ends = { { "TIMEOUT", "timeout" }, { "CANCEL", "tradeCancel" }, { "DECODE_ERROR", "decodeError" } };
		for (String[] end : ends) {
			SimulatedCard.outcome = SimulatedCard.Outcome.valueOf(end[0]);
			adapter.startCSwiper("20261216120000", "000123", "2026121600001", 0, 30);
			// Events accumulate across the loop, so only each report's presence is checked; the
			// check below shows that none of the three reads decoded.
			assertTrue(end[1], rec.waitFor(end[1]));
		}
		assertFalse(rec.has("decodeCompleted"));
	}

	@Test
	public void stopResetAndReleaseEachEndARead() throws Exception {
		CPinposSwiper adapter = connected(false);
		// The three connect reports are the whole expected list because assertEndsRead never
		// clears events, so any report from the read, even waiting, fails it.
		rec.assertEndsRead(adapter, () -> adapter.startCSwiper("20261216120000", "000123", "2026121600001", 0, 30),
				"bluetoothBounding", "bluetoothBounded", "detected");
	}
}
