/*
 * Connects the ST and Yifeng Bluetooth adapters to the simulated reader, sets an amount and starts
 * a read, then checks the order of listener events and the decoded card fields the adapter passes
 * on. Each test hands the same card and builds a fresh adapter with a fresh recording listener.
 * The connect must be confirmed by the "detected" event before a read is started. The Yifeng
 * adapter is built into the same field as the ST one and goes through the same connect and read.
 */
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

import java.util.Arrays;

import standin.SimulatedCard;

/** The ST (8211) and Yifeng (8213) Bluetooth readers, driven as the pay screen drives them. */
@RunWith(RobolectricTestRunner.class)
public class STYifengSwipersTest {
	/**
	 * The decode assertions compare against this card: its PAN comes back masked to the first six
	 * and last four digits ("6214830112345678" becomes "621483******5678"), and its PIN "246810"
	 * is what getPin must still give after a reset.
	 */
	private static final SimulatedCard CARD = new SimulatedCard("6214830112345678", "2903", "ZHAO/LIU", "246810", null);
	private RecordingListener rec = new RecordingListener();
	private CSTBlueToothSwiper adapter;

	@Before
	public void handCard() {
		// The card is handed before the adapter exists, so every read in the test sees this card.
		SimulatedCard.hand(CARD);
		adapter = new CSTBlueToothSwiper(RuntimeEnvironment.getApplication(), rec);
	}

	private void connected() throws Exception {
		// The connect call only reports that it started; detection comes later as a listener
		// event, so the test waits for it.
		assertTrue(adapter.connectBlueToothCSwiper("00:11:22:33:44:55"));
		assertTrue(rec.waitFor("detected"));
	}

	/** As swiperCard does for 8211 and 8213: the amount, then a read with control mode 3 and timeout 40. */
	private void read() {
		adapter.setAmount("000000000100", "amount", "156", QPOSService.TransactionType.GOODS);
		// The random number bytes come back in the decode as hex: 0x00, 0x01, 0x23 give "000123".
		adapter.startCSwiper(3, new byte[] { 0x00, 0x01, 0x23 }, "2026121600001".getBytes(), 40);
	}

	@Test
	public void givesCardAndPinKeptThroughTheResetBeforeTheScreenReadsIt() throws Exception {
		connected();
		read();
		// Callbacks arrive asynchronously, so the test waits until all five events are recorded
		// before comparing the list.
		assertTrue(waitFor(() -> rec.events.size() == 5));
		assertEquals(Arrays.asList("bluetoothBounding", "bluetoothBounded", "detected", "waitingForCardSwipe",
				"decodeCompleted"), rec.events);
		assertEquals("621483******5678", rec.maskedPAN);
		assertEquals("2903", rec.expiryDate);
		assertEquals("000123", rec.randomNumber);
		assertEquals(CARD.encTracks(), rec.encTracks);
		assertEquals(8211, adapter.getDeviceType());
		// A reset must not drop the PIN captured with the card.
		adapter.resetCSwiper();
		assertEquals("246810", adapter.getPin());

		// the Yifeng reader is the ST reader under its own device type
		rec = new RecordingListener();
		adapter = new CYifengSwiper(RuntimeEnvironment.getApplication(), rec);
		connected();
		read();
		assertTrue(rec.waitFor("decodeCompleted"));
		assertEquals(8213, adapter.getDeviceType());
	}

	@Test
	public void absentReaderAndFailedReadsAreReported() throws Exception {
		// With no reader present, the connect ends in "detectNoBlueTooth", and presence must be
		// restored before the reads below.
		SimulatedCard.readerPresent = false;
		adapter.connectBlueToothCSwiper("00:11:22:33:44:55");
		assertTrue(rec.waitFor("detectNoBlueTooth"));
		assertFalse(adapter.isDevicePresent());

		SimulatedCard.readerPresent = true;
		rec.assertFailedReads(this::read, "timeout", "tradeCancel", "decodeError");
	}

	@Test
	public void stopResetAndReleaseEachEndARead() throws Exception {
		connected();
		rec.assertEndsRead(adapter, this::read, "bluetoothBounding", "bluetoothBounded", "detected");
	}
}
