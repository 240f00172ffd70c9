package com.vallanor.impay.cswiper;

import java.util.ArrayList;
import java.util.List;

/** Records, in order, what a Dspread or Newland adapter reports to the screen. */
class DspreadNewlandRecordingListener implements CSwiperStateListener {
	final List<String> events = new ArrayList<String>();
	String ksn, encTracks, randomNumber, maskedPAN, expiryDate, cardHolderName, icData;
	int track2Length;
	boolean isIC;

	public void onCardSwipeDetected() { events.add("cardSwipeDetected"); }
	public void onDecodeError() { events.add("decodeError"); }
	public void onInterrupted() { events.add("interrupted"); }
	public void onNoDeviceDetected() { events.add("noDevice"); }
	public void onTimeout() { events.add("timeout"); }
	public void onDecodingStart() { events.add("decodingStart"); }
	public void onWaitingForCardSwipe() { events.add("waiting"); }
	public void onWaitingForDevice() { events.add("waitingForDevice"); }
	public void onDevicePlugged() { events.add("plugged"); }
	public void onDeviceUnplugged() { events.add("unplugged"); }
	public void onError(int errorCode, String message) { events.add("error"); }
	public void onDetected() { events.add("detected"); }
	public void onDetecteError() { events.add("detectError"); }
	public void onGetKsnCompleted(String ksn) { events.add("ksn"); }
	public void onDetectStart() { events.add("detectStart"); }
	public void onDetectIcc() { events.add("icc"); }
	public void onDetectNoBlueTooth() { events.add("noBluetooth"); }
	public void onBluetoothBounded() { events.add("bounded"); }
	public void onBluetoothBounding() { events.add("bounding"); }
	public void onICResponse(int cmdId, byte[] sendData, byte[] response) { events.add("icResponse"); }
	public void onTradeCancel() { events.add("cancel"); }

	public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
			int cardType, String cardMAC, String icData, boolean isIC) {
		events.add("decoded");
		this.ksn = ksn;
		this.encTracks = encTracks;
		this.track2Length = track2Length;
		this.randomNumber = randomNumber;
		this.maskedPAN = maskedPAN;
		this.expiryDate = expiryDate;
		this.cardHolderName = cardHolderName;
		this.icData = icData;
		this.isIC = isIC;
	}
}
