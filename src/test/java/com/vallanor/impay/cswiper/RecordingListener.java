package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallanor.impay.AppRun;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.SimulatedCard;

/**
 * Records, in order, what a reader adapter reports: each callback as its name without "on"
 * ("waitingForCardSwipe", "decodeCompleted"), and the fields of the last decoded card.
 */
class RecordingListener implements CSwiperStateListener {
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	String formatID, ksn, encTracks, randomNumber, maskedPAN, expiryDate, holder, icData;
	int track2Length, cardType;
	boolean isIC;

	boolean has(String event) { return events.contains(event); }

	/** Runs the main looper until the event is recorded; false after ten seconds. */
	boolean waitFor(String event) throws InterruptedException { return AppRun.waitFor(() -> has(event)); }

	interface Read { void run() throws Exception; }

	/**
	 * For each way a read fails (timeout, cancel, decode error, in that order) runs read and checks
	 * that just waitingForCardSwipe and then the report named for it are heard.
	 */
	void assertFailedReads(Read read, String... reports) throws Exception {
		SimulatedCard.Outcome[] outcomes = { SimulatedCard.Outcome.TIMEOUT, SimulatedCard.Outcome.CANCEL,
				SimulatedCard.Outcome.DECODE_ERROR };
		for (int i = 0; i < outcomes.length; i++) {
			events.clear();
			SimulatedCard.outcome = outcomes[i];
			read.run();
			assertTrue(AppRun.waitFor(() -> events.size() == 2));
			assertEquals(Arrays.asList("waitingForCardSwipe", reports[i]), events);
		}
	}

	/** Runs read and ends it by stop, reset and release in turn; each time, just heard has been heard. */
	void assertEndsRead(CSwiperAdapter adapter, Read read, String... heard) throws Exception {
		for (Runnable end : new Runnable[] { adapter::stopCSwiper, adapter::resetCSwiper, adapter::releaseCSwiper }) {
			read.run();
			end.run();
			ShadowLooper.idleMainLooper();
			assertEquals(Arrays.asList(heard), events);
		}
	}

	public void onCardSwipeDetected() { events.add("cardSwipeDetected"); }
	public void onDecodeError() { events.add("decodeError"); }
	public void onInterrupted() { events.add("interrupted"); }
	public void onNoDeviceDetected() { events.add("noDeviceDetected"); }
	public void onTimeout() { events.add("timeout"); }
	public void onDecodingStart() { events.add("decodingStart"); }
	public void onWaitingForCardSwipe() { events.add("waitingForCardSwipe"); }
	public void onWaitingForDevice() { events.add("waitingForDevice"); }
	public void onDevicePlugged() { events.add("devicePlugged"); }
	public void onDeviceUnplugged() { events.add("deviceUnplugged"); }
	public void onError(int errorCode, String message) { events.add("error"); }
	public void onDetected() { events.add("detected"); }
	public void onDetecteError() { events.add("detecteError"); }
	public void onDetectStart() { events.add("detectStart"); }
	public void onDetectIcc() { events.add("detectIcc"); }
	public void onDetectNoBlueTooth() { events.add("detectNoBlueTooth"); }
	public void onBluetoothBounded() { events.add("bluetoothBounded"); }
	public void onBluetoothBounding() { events.add("bluetoothBounding"); }
	public void onICResponse(int cmdId, byte[] sendData, byte[] response) { events.add("icResponse"); }
	public void onTradeCancel() { events.add("tradeCancel"); }

	public void onGetKsnCompleted(String ksn) {
		this.ksn = ksn;
		events.add("getKsnCompleted");
	}

	public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
			int cardType, String cardMAC, String icData, boolean isIC) {
		this.formatID = formatID;
		this.ksn = ksn;
		this.encTracks = encTracks;
		this.track2Length = track2Length;
		this.randomNumber = randomNumber;
		this.maskedPAN = maskedPAN;
		this.expiryDate = expiryDate;
		this.holder = cardHolderName;
		this.cardType = cardType;
		this.icData = icData;
		this.isIC = isIC;
		events.add("decodeCompleted");
	}
}
