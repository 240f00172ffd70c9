package com.vallanor.impay.cswiper;

import static com.vallanor.impay.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dspread.xpos.QPOSService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import standin.SimulatedCard;

/** The Yifeng Bluetooth reader 8213, driven as the pay screen drives it. */
@RunWith(RobolectricTestRunner.class)
public class CYifengSwiperTest {
	private static final SimulatedCard CARD = new SimulatedCard("6214830112345678", "2903", "ZHAO/LIU", "246810", null);
	private final RecordingListener rec = new RecordingListener();
	private CYifengSwiper adapter;

	@Before
	public void handCard() {
		SimulatedCard.hand(CARD);
		adapter = new CYifengSwiper(RuntimeEnvironment.getApplication(), rec);
	}

	private void connected() throws Exception {
		assertTrue(adapter.connectBlueToothCSwiper("00:11:22:33:44:55"));
		assertTrue(rec.waitFor("detected"));
	}

	/** As swiperCard does for 8213: the amount, then a read with control mode 3 and timeout 40. */
	private void read() {
		adapter.setAmount("000000000100", "amount", "156", QPOSService.TransactionType.GOODS);
		adapter.startCSwiper(3, new byte[] { 0x00, 0x01, 0x23 }, "2026121600001".getBytes(), 40);
	}

	@Test
	public void givesCardAndPinKeptThroughTheResetBeforeTheScreenReadsIt() throws Exception {
		connected();
		read();
		assertTrue(waitFor(() -> rec.events.size() == 5));
		assertEquals(Arrays.asList("bluetoothBounding", "bluetoothBounded", "detected", "waitingForCardSwipe",
				"decodeCompleted"), rec.events);
		assertEquals("621483******5678", rec.maskedPAN);
		assertEquals("2903", rec.expiryDate);
		assertEquals("000123", rec.randomNumber);
		assertEquals(CARD.encTracks(), rec.encTracks);
		assertEquals(8213, adapter.getDeviceType());
		adapter.resetCSwiper();
		assertEquals("246810", adapter.getPin());
	}

	@Test
	public void absentReaderAndFailedReadsAreReported() throws Exception {
		SimulatedCard.readerPresent = false;
		adapter.connectBlueToothCSwiper("00:11:22:33:44:55");
		assertTrue(rec.waitFor("detectNoBlueTooth"));
		assertFalse(adapter.isDevicePresent());

		SimulatedCard.readerPresent = true;
		String[][] ends = { { "TIMEOUT", "timeout" }, { "CANCEL", "tradeCancel" }, { "DECODE_ERROR", "decodeError" } };
		for (String[] end : ends) {
			SimulatedCard.outcome = SimulatedCard.Outcome.valueOf(end[0]);
			read();
			assertTrue(end[1], rec.waitFor(end[1]));
		}
		assertFalse(rec.has("decodeCompleted"));
	}

	@Test
	public void stopResetAndReleaseEachEndARead() throws Exception {
		connected();
		for (Runnable end : new Runnable[] { adapter::stopCSwiper, adapter::resetCSwiper, adapter::releaseCSwiper }) {
			read();
			end.run();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Arrays.asList("bluetoothBounding", "bluetoothBounded", "detected"), rec.events);
	}
}
