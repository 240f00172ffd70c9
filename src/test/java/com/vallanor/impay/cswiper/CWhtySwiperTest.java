/*
 * Drives CWhtySwiper (8212) and its no-keypad subclass (8215) through a RecordingListener, and
 * checks reports, decoded fields, PIN and IC write-back. connected() requires exactly the bonding,
 * bonded and KSN reports, then clears the events so each test's lists hold only read reports.
 * readAsSwiperCard() makes the amount and start calls on a separate thread and waits for a new
 * report. assertDecoded() compares the recorder's last card with a SimulatedCard.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dspread.xpos.QPOSService;
import com.vallanor.impay.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import standin.SimulatedCard;

/** The Whty readers 8212 (PIN pad) and 8215 (no PIN pad), driven as the payment screen drives them. */
@RunWith(RobolectricTestRunner.class)
public class CWhtySwiperTest {
	private static final String ADDRESS = "00:11:22:33:AA:BB";
	/**
	 * The KSN reported on connect, expected again in every decode.
	 */
	private static final String KSN = "F010" + "0000000100000001" + "5748545900000001";
	private static final SimulatedCard STRIPE = new SimulatedCard("6222020200112233445", "2812", "ZHANG/SAN",
			"123456", null);
	private static final SimulatedCard CHIP = new SimulatedCard("6217000010001234567", "2902", "LI/SI", "8888",
			"9F2608A1B2C3D4E5F6A7B89F2701809F360200339F37045A6B7C8D");

	private final RecordingListener rec = new RecordingListener();

	@Before
	public void handStripeCard() {
		SimulatedCard.hand(STRIPE);
	}

	@Test
	public void pinPadReaderIsDetectedAndHandsOverTheSwipedCardWithItsPin() throws Exception {
		CWhtySwiper swiper = connected(new CWhtySwiper(RuntimeEnvironment.getApplication(), rec));
		assertEquals(8212, swiper.getDeviceType());
		readAsSwiperCard(swiper);
		assertEquals(Arrays.asList("waitingForCardSwipe", "decodeCompleted"), rec.events);
		// A stripe read expects card type 0 and isIC false; a chip read expects type 1 and the
		// card's icData as a prefix.
		assertDecoded(STRIPE, "", 0);
		assertTrue(swiper.getPin().startsWith(STRIPE.pinBlock()));
		// The PIN is the card's PIN block followed by a tail ending in FF000123, whose last six
		// digits are the hex of the random bytes 00 01 23.
		assertTrue(swiper.getPin().endsWith("FF000123"));
		// ShadowLog holds the android.util.Log output of the run, so this checks the PIN block
		// never appears in any logged message.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(STRIPE.pinBlock())));
	}

	@Test
	public void pinPadReaderHandsOverTheChipCardAndItsAnswerIsWrittenBackOnce() throws Exception {
		SimulatedCard.hand(CHIP);
		CWhtySwiper swiper = connected(new CWhtySwiper(RuntimeEnvironment.getApplication(), rec));
		readAsSwiperCard(swiper);
		assertDecoded(CHIP, CHIP.icData, 1);
		assertTrue(swiper.getPin().startsWith(CHIP.pinBlock()));
		// Here the chip decode itself raises the write-back flag, and writing the issuer answer
		// once lowers it.
		assertTrue(swiper.isNeedWriteBackIC());
		swiper.writeBackICData("91", new byte[] { 0x30, 0x30 });
		assertFalse(swiper.isNeedWriteBackIC());
	}

	@Test
	public void readerWithoutPinPadReadsWhenTheScreenCallsSwiperCardPin() throws Exception {
		CWhtyNoKeyBoardSwiper swiper = connected(new CWhtyNoKeyBoardSwiper(RuntimeEnvironment.getApplication(), rec));
		assertEquals(8215, swiper.getDeviceType());
		readAsSwiperCard(swiper);
		// Without a PIN pad the swiperCard calls stop at waiting; the decode only follows the
		// string startCSwiper the screen sends from swiperCardPin.
		assertEquals(Arrays.asList("waitingForCardSwipe"), rec.events);
		swiper.startCSwiper("20240301120000", "000123", "ORDER1", 0, 30);
		assertTrue(rec.waitFor("decodeCompleted"));
		assertDecoded(STRIPE, "", 0);
		assertNull(swiper.getPin());

		SimulatedCard.hand(CHIP);
		// A second, chip read needs no new setAmount and adds one more decodeCompleted, for three
		// events in all.
		swiper.startCSwiper("20240301120100", "000124", "ORDER1", 0, 30);
		assertTrue(AppRun.waitFor(() -> rec.events.size() == 3));
		assertDecoded(CHIP, CHIP.icData, 1);
		assertEquals(Arrays.asList("waitingForCardSwipe", "decodeCompleted", "decodeCompleted"), rec.events);
	}

	@Test
	public void readsThatTheReaderEndsAreReportedAsSuch() throws Exception {
		CWhtySwiper swiper = connected(new CWhtySwiper(RuntimeEnvironment.getApplication(), rec));
		rec.assertFailedReads(() -> readAsSwiperCard(swiper), "timeout", "tradeCancel", "decodeError");
	}

	@Test
	public void readerOutOfRangeOrReleasedIsNotRead() throws Exception {
		SimulatedCard.readerPresent = false;
		CWhtySwiper swiper = new CWhtySwiper(RuntimeEnvironment.getApplication(), rec);
		// Connect returns false for an absent reader and reports only bonding, then no Bluetooth.
		assertFalse(swiper.connectBlueToothCSwiper(ADDRESS));
		assertEquals(Arrays.asList("bluetoothBounding", "detectNoBlueTooth"), rec.events);

		SimulatedCard.readerPresent = true;
		connected(swiper);
		swiper.releaseCSwiper();
		assertFalse(swiper.isDevicePresent());
		readAsSwiperCard(swiper);
		// The released adapter still reports waiting, then an error instead of a card.
		assertEquals(Arrays.asList("waitingForCardSwipe", "error"), rec.events);
	}

	/** Connects by address as the screen's Bluetooth list does; the reader is detected by its KSN. */
	private <T extends CWhtySwiper> T connected(T swiper) {
		rec.events.clear();
		assertTrue(swiper.connectBlueToothCSwiper(ADDRESS));
		assertEquals(Arrays.asList("bluetoothBounding", "bluetoothBounded", "getKsnCompleted"), rec.events);
		assertTrue(swiper.isDevicePresent());
		rec.events.clear();
		return swiper;
	}

	/** What swiperCard does for 8212 and 8215: the amount, then the start, on its own thread. */
	private void readAsSwiperCard(CSwiperAdapter swiper) throws Exception {
		int before = rec.events.size();
		Thread thread = new Thread(() -> {
			swiper.setAmount("000000001250", "amount", "156", QPOSService.TransactionType.GOODS);
			swiper.startCSwiper(3, new byte[] { 0x00, 0x01, 0x23 }, "ORDER1".getBytes(), 40);
		});
		thread.start();
		// The join is bounded at ten seconds; waitFor then runs the main looper until a report
		// newer than before arrives.
		thread.join(10000);
		assertTrue(AppRun.waitFor(() -> rec.events.size() > before));
	}

	private void assertDecoded(SimulatedCard card, String icData, int cardType) {
		assertEquals(KSN, rec.ksn);
		// Tracks and ICC data are upper-cased on the reported side, so the letter case of the
		// adapter's hex does not matter.
		assertEquals(card.encTracks(), rec.encTracks.toUpperCase());
		assertEquals(card.track2().length(), rec.track2Length);
		assertEquals(card.pan, rec.maskedPAN);
		assertEquals(card.expiryDate, rec.expiryDate);
		assertEquals(cardType, rec.cardType);
		assertTrue(rec.icData.toUpperCase().startsWith(icData));
		assertEquals(card.isIC(), rec.isIC);
	}
}
