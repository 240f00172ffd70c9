package com.vallanor.impay.cswiper;

import java.util.ArrayList;
import java.util.List;

/** Records what an adapter reports, in order; a decode is recorded with its fields. */
class RecordingListener implements CSwiperStateListener {
	final List<String> events = new ArrayList<String>();
	String formatID, ksn, encTracks, randomNumber, maskedPAN, expiryDate, holder, cardMAC, icData;
	int track2Length;
	boolean isIC;

	public void onCardSwipeDetected() {
		events.add("cardSwipeDetected");
	}

	public void onDecodeError() {
		events.add("decodeError");
	}

	public void onInterrupted() {
		events.add("interrupted");
	}

	public void onNoDeviceDetected() {
		events.add("noDeviceDetected");
	}

	public void onTimeout() {
		events.add("timeout");
	}

	public void onDecodingStart() {
		events.add("decodingStart");
	}

	public void onWaitingForCardSwipe() {
		events.add("waitingForCardSwipe");
	}

	public void onWaitingForDevice() {
		events.add("waitingForDevice");
	}

	public void onDevicePlugged() {
		events.add("devicePlugged");
	}

	public void onDeviceUnplugged() {
		events.add("deviceUnplugged");
	}

	public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
			int cardType, String cardMAC, String icData, boolean isIC) {
		events.add("decoded");
		this.formatID = formatID;
		this.ksn = ksn;
		this.encTracks = encTracks;
		this.track2Length = track2Length;
		this.randomNumber = randomNumber;
		this.maskedPAN = maskedPAN;
		this.expiryDate = expiryDate;
		this.holder = cardHolderName;
		this.cardMAC = cardMAC;
		this.icData = icData;
		this.isIC = isIC;
	}

	public void onError(int errorCode, String message) {
		events.add("error " + errorCode);
	}

	public void onDetected() {
		events.add("detected");
	}

	public void onDetecteError() {
		events.add("detectError");
	}

	public void onGetKsnCompleted(String ksn) {
		events.add("ksn");
		this.ksn = ksn;
	}

	public void onDetectStart() {
		events.add("detectStart");
	}

	public void onDetectIcc() {
		events.add("detectIcc");
	}

	public void onDetectNoBlueTooth() {
		events.add("noBlueTooth");
	}

	public void onBluetoothBounded() {
		events.add("bounded");
	}

	public void onBluetoothBounding() {
		events.add("bounding");
	}

	public void onICResponse(int cmdId, byte[] sendData, byte[] response) {
		events.add("icResponse");
	}

	public void onTradeCancel() {
		events.add("tradeCancel");
	}
}
