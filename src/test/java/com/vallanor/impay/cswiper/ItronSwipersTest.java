/*
 * Drives the Itron adapters through a RecordingListener as the confirm screen does: CItronSwiper
 * for audio and FSK, CItronBluetoothSwiper with a keypad and CItronBluetoothNoKeySwiper without
 * one. Each adapter gets a CommandType and its device type at construction. startAsScreen() sends
 * the screen's start call with a fixed random, an encoded amount and an order id. handCard saves
 * the current simulated card and restoreCard hands it back, so the magnetic CARD does not outlive
 * the test.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.itron.android.data.CommandType;
import com.itron.android.ftf.Util;
import com.itron.protol.android.TransactionInfo;
import com.vallanor.impay.encoder.MoneyEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import standin.SimulatedCard;

/** The Itron readers (8193/8196/8201 audio, 8209 and 8217 Bluetooth) as CommonPayConfirmActivity drives them. */
@RunWith(RobolectricTestRunner.class)
public class ItronSwipersTest {
	private static final SimulatedCard CARD = new SimulatedCard("6222020200112233445", "2812", "LI/SI", "654321",
			null);
	/**
	 * Every decode reports this back as randomNumber "000123".
	 */
	private static final byte[] RANDOM = Util.HexToBin("000123");

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final RecordingListener rec = new RecordingListener();
	private SimulatedCard saved;

	@Before
	public void handCard() {
		saved = SimulatedCard.current();
		SimulatedCard.hand(CARD);
	}

	@After
	public void restoreCard() {
		SimulatedCard.hand(saved);
	}

	/** swiperCard's start for 8193, 8201, 8209 and 8217 (8209 and 8217 are reset first). */
	private static void startAsScreen(CSwiperAdapter adapter) {
		adapter.startCSwiper(Util.binaryStr2Byte("11100111"), RANDOM, MoneyEncoder.encodeToIcc("1234"),
				"20240101".getBytes(), 40, new TransactionInfo());
	}

	/**
	 * Waits for the decode before reading the fields; CARD was built without icData, and isIC is
	 * compared with the card's own.
	 */
	private void assertDecoded(SimulatedCard card) throws InterruptedException {
		assertTrue(rec.waitFor("decodeCompleted"));
		assertEquals(card.maskedPan(), rec.maskedPAN);
		assertEquals(card.expiryDate, rec.expiryDate);
		assertEquals(card.encTracks(), rec.encTracks);
		assertEquals("000123", rec.randomNumber);
		assertEquals(card.icData, rec.icData);
		assertEquals(card.isIC(), rec.isIC);
	}

	@Test
	public void audioReaderReportsDetectionWaitingAndTheCard() throws Exception {
		CSwiperAdapter adapter = new CItronSwiper(ctx, CommandType.F2FTYPE, rec, 8193);
		adapter.connectCSwiper();
		assertTrue(rec.waitFor("detected"));
		startAsScreen(adapter);
		assertDecoded(CARD);
		assertEquals(Arrays.asList("detectStart", "detected", "waitingForCardSwipe", "decodeCompleted"), rec.events);
		// The audio reader keeps no PIN.
		assertNull(adapter.getPin());
	}

	@Test
	public void fskReaderAnswersStartCSwiperExOrReportsWhyNot() throws Exception {
		CSwiperAdapter adapter = new CItronSwiper(ctx, CommandType.FSKTYPE, rec, 8196);
		String amount = MoneyEncoder.encodeForSwiper("1234");
		// In FSK mode startCSwiperEx returns the encrypted tracks directly; on a timeout it
		// returns null and reports timeout.
		assertEquals(CARD.encTracks(), adapter.startCSwiperEx(RANDOM, "20240101".getBytes(), amount));
		SimulatedCard.outcome = SimulatedCard.Outcome.TIMEOUT;
		assertNull(adapter.startCSwiperEx(RANDOM, "20240101".getBytes(), amount));
		assertTrue(rec.waitFor("timeout"));
	}

	@Test
	public void bluetoothKeypadReaderHandsOverThePinPastTheScreensReset() throws Exception {
		CSwiperAdapter adapter = new CItronBluetoothSwiper(ctx, CommandType.FSKTYPE, rec, 8209);
		assertTrue(adapter.connectBlueToothCSwiper("00:11:22:33:44:55"));
		assertTrue(rec.waitFor("detected"));
		adapter.resetCSwiper();
		startAsScreen(adapter);
		assertDecoded(CARD);
		// the screen resets the reader after the read, then sends getPin()
		adapter.resetCSwiper();
		assertEquals("654321", adapter.getPin());
		// Stop, unlike reset, discards the kept PIN.
		adapter.stopCSwiper();
		assertNull(adapter.getPin());
	}

	@Test
	public void bluetoothNoKeyReaderReadsAChipCardWithoutPin() throws Exception {
		SimulatedCard chip = new SimulatedCard("6217000011112222333", "3001", "WANG/WU", "111111",
				"9F2608A1B2C3D4E5F60718");
		SimulatedCard.hand(chip);
		CSwiperAdapter adapter = new CItronBluetoothNoKeySwiper(ctx, CommandType.FSKTYPE, rec, 8217);
		// The connect result is not checked here; the detected report is awaited instead.
		adapter.connectBlueToothCSwiper("00:11:22:33:44:66");
		assertTrue(rec.waitFor("detected"));
		adapter.resetCSwiper();
		startAsScreen(adapter);
		assertDecoded(chip);
		// No bonding reports come from this adapter, and a chip card adds detectIcc between
		// waiting and the decode.
		assertEquals(Arrays.asList("detected", "waitingForCardSwipe", "detectIcc", "decodeCompleted"), rec.events);
		assertNull(adapter.getPin());
	}

	@Test
	public void stopResetAndReleaseEndARead() throws Exception {
		CSwiperAdapter audio = new CItronSwiper(ctx, CommandType.F2FTYPE, rec, 8193);
		CSwiperAdapter bluetooth = new CItronBluetoothSwiper(ctx, CommandType.FSKTYPE, rec, 8209);
		// Neither adapter is connected, and both share one recorder with an empty expected list,
		// so any report from either read fails.
		rec.assertEndsRead(audio, () -> startAsScreen(audio));
		rec.assertEndsRead(bluetooth, () -> startAsScreen(bluetooth));
	}

	@Test
	public void absentReaderAndFailedReadsReachTheScreen() throws Exception {
		CSwiperAdapter adapter = new CItronSwiper(ctx, CommandType.F2FTYPE, rec, 8201);
		// The reader stays marked absent for the reads too; each still reports waiting and then
		// its failure.
		SimulatedCard.readerPresent = false;
		adapter.connectCSwiper();
		assertTrue(rec.waitFor("detecteError"));
		for (SimulatedCard.Outcome outcome : new SimulatedCard.Outcome[] { SimulatedCard.Outcome.TIMEOUT,
				SimulatedCard.Outcome.CANCEL, SimulatedCard.Outcome.DECODE_ERROR }) {
			SimulatedCard.outcome = outcome;
			startAsScreen(adapter);
			// Idling delivers the posted reports of one outcome before the next outcome is set.
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Arrays.asList("detectStart", "detecteError", "waitingForCardSwipe", "timeout", "waitingForCardSwipe",
				"tradeCancel", "waitingForCardSwipe", "decodeError"), rec.events);
	}
}
