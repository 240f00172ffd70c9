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

/** The ST Bluetooth reader 8211, driven as the pay screen drives it. */
@RunWith(RobolectricTestRunner.class)
public class CSTBlueToothSwiperTest {
	private static final SimulatedCard CARD = new SimulatedCard("6214830112345678", "2903", "ZHAO/LIU", "246810", null);
	private final MiscRecordingListener rec = new MiscRecordingListener();
	private CSTBlueToothSwiper adapter;

	@Before
	public void handCard() {
		SimulatedCard.hand(CARD);
		adapter = new CSTBlueToothSwiper(RuntimeEnvironment.getApplication(), rec);
	}

	private void connected() throws Exception {
		assertTrue(adapter.connectBlueToothCSwiper("00:11:22:33:44:55"));
		assertTrue(waitFor(() -> rec.has("detected")));
	}

	/** As swiperCard does for 8211: the amount, then a read with control mode 3 and timeout 40. */
	private void read() {
		adapter.setAmount("000000000100", "amount", "156", QPOSService.TransactionType.GOODS);
		adapter.startCSwiper(3, new byte[] { 0x00, 0x01, 0x23 }, "2026121600001".getBytes(), 40);
	}

	@Test
	public void givesCardAndPinKeptThroughTheResetBeforeTheScreenReadsIt() throws Exception {
		connected();
		read();
		assertTrue(waitFor(() -> rec.events.size() == 5));
		assertEquals(Arrays.asList("bounding", "bounded", "detected", "waiting", "card 621483******5678 2903 000123"),
				rec.events);
		assertEquals(CARD.encTracks(), rec.encTracks);
		assertEquals(8211, adapter.getDeviceType());
		adapter.resetCSwiper();
		assertEquals("246810", adapter.getPin());
	}

	@Test
	public void absentReaderAndFailedReadsAreReported() throws Exception {
		SimulatedCard.readerPresent = false;
		adapter.connectBlueToothCSwiper("00:11:22:33:44:55");
		assertTrue(waitFor(() -> rec.has("noBluetooth")));
		assertFalse(adapter.isDevicePresent());

		SimulatedCard.readerPresent = true;
		String[][] ends = { { "TIMEOUT", "timeout" }, { "CANCEL", "cancel" }, { "DECODE_ERROR", "decodeError" } };
		for (String[] end : ends) {
			SimulatedCard.outcome = SimulatedCard.Outcome.valueOf(end[0]);
			read();
			assertTrue(end[1], waitFor(() -> rec.has(end[1])));
		}
		assertFalse(rec.events.stream().anyMatch(e -> e.startsWith("card")));
	}

	@Test
	public void stopResetAndReleaseEachEndARead() throws Exception {
		connected();
		for (Runnable end : new Runnable[] { adapter::stopCSwiper, adapter::resetCSwiper, adapter::releaseCSwiper }) {
			read();
			end.run();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Arrays.asList("bounding", "bounded", "detected"), rec.events);
	}
}
