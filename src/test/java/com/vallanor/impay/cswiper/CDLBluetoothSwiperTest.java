/*
 * Drives CDLBluetoothSwiper the way the payment screen does and checks, through a
 * RecordingListener, the exact order of reports and the fields of the decoded card. bond() builds
 * a fresh adapter and connects it. read() sets the amount, starts the swipe and waits on the
 * recorder's total event count. The handed card and SimulatedCard's static readerPresent and
 * outcome switches decide what each connect or read reports.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dynamicode.p27.lib.jifu.CTransType;
import com.vallanor.impay.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.SimulatedCard;

/**
 * The Bluetooth reader with keypad (type 8224) as the payment screen drives it: connect by address,
 * the KSN once bonded, then setAmountForDL and startCSwiper(3, random, order id, 60).
 */
@RunWith(RobolectricTestRunner.class)
public class CDLBluetoothSwiperTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private final RecordingListener rec = new RecordingListener();
	private CDLBluetoothSwiper swiper;

	/**
	 * Running both before and after each test puts the default card back, so a chip card handed by
	 * one test never reaches the next.
	 */
	@Before
	@After
	public void handMagneticCard() {
		SimulatedCard.hand(SimulatedCard.DEFAULT);
	}

	/**
	 * Waiting for either report lets the same helper serve an absent reader; connect is still
	 * asserted true then, and the absent-reader test relies on that.
	 */
	private void bond() throws Exception {
		swiper = new CDLBluetoothSwiper(RuntimeEnvironment.getApplication(), rec);
		assertTrue(swiper.connectBlueToothCSwiper(ADDRESS));
		assertTrue(AppRun.waitFor(() -> rec.has("getKsnCompleted") || rec.has("detectNoBlueTooth")));
	}

	/**
	 * events is a running total, not a delta: after bond's three reports, read(5) waits for
	 * waiting plus one more report.
	 */
	private void read(int events) throws Exception {
		swiper.setAmountForDL("100", "amount", "156", CTransType.TRADE);
		swiper.startCSwiper(3, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, "20160101".getBytes(), 60);
		assertTrue(AppRun.waitFor(() -> rec.events.size() >= events));
	}

	@Test
	public void bondsThenDecodesTheSwipedCardWithItsPinBlock() throws Exception {
		bond();
		assertTrue(swiper.isDevicePresent());
		// Kept aside because onDecodeCompleted overwrites rec.ksn, so the later check shows the
		// decode carries the bond's KSN.
		String bondKsn = rec.ksn;
		read(5);
		assertEquals(Arrays.asList("bluetoothBounding", "bluetoothBounded", "getKsnCompleted", "waitingForCardSwipe",
				"decodeCompleted"), rec.events);
		assertEquals(bondKsn, rec.ksn);
		assertEquals("622202*********3445", rec.maskedPAN);
		assertEquals("2812", rec.expiryDate);
		assertEquals(SimulatedCard.current().encTracks(), rec.encTracks);
		// The eight random bytes 1 to 8 passed to startCSwiper come back as two hex digits each.
		assertEquals("0102030405060708", rec.randomNumber);
		assertFalse(rec.isIC);
		assertEquals("06123656EEDDCCBB", swiper.getPin());
		swiper.releaseCSwiper();
	}

	@Test
	public void decodesAChipCardAndWritesTheIssuerAnswerBackOnce() throws Exception {
		SimulatedCard.hand(new SimulatedCard("6228480402564890018", "2605", "LI/SI", "654321", "9F2608A1B2C3D4E5F60708"));
		bond();
		read(5);
		assertTrue(rec.isIC);
		assertEquals("9F2608A1B2C3D4E5F60708", rec.icData);
		assertEquals("06654723A9B76FFE", swiper.getPin());
		swiper.setNeedWriteBackIC(true);
		swiper.writeBackICData("8A", "00".getBytes());
		assertFalse(swiper.isNeedWriteBackIC());
	}

	@Test
	public void timeoutCancelDecodeAndReaderErrorsReachTheListener() throws Exception {
		bond();
		// The recorder clears its events for each outcome, so read(2) waits for just the waiting
		// report and the failure.
		rec.assertFailedReads(() -> read(2), "timeout", "tradeCancel", "decodeError");
		swiper.mSwiperListener.onError(1003, "reader error");
		assertEquals("error", rec.events.get(rec.events.size() - 1));
	}

	@Test
	public void noReaderInRangeOrAReleasedReaderReportsNoBluetooth() throws Exception {
		SimulatedCard.readerPresent = false;
		bond();
		assertEquals(Arrays.asList("detectNoBlueTooth"), rec.events);

		SimulatedCard.readerPresent = true;
		bond();
		// After release the adapter reports no device, and a read reports detectNoBlueTooth
		// instead of waiting; read(5) counts the four earlier reports plus that one.
		swiper.releaseCSwiper();
		assertFalse(swiper.isDevicePresent());
		read(5);
		assertEquals(Arrays.asList("detectNoBlueTooth", "bluetoothBounding", "bluetoothBounded", "getKsnCompleted",
				"detectNoBlueTooth"), rec.events);
	}
}
