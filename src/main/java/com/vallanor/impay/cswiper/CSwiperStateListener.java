/*
 * Callbacks a card reader adapter raises toward the payment screen, from detection and Bluetooth
 * linking through the read to its end.
 */
package com.vallanor.impay.cswiper;

/**
 * What a card reader adapter reports to the payment screen.
 */
public interface CSwiperStateListener {
	void onCardSwipeDetected();

	void onDecodeError();

	void onInterrupted();

	void onNoDeviceDetected();

	void onTimeout();

	void onDecodingStart();

	void onWaitingForCardSwipe();

	void onWaitingForDevice();

	void onDevicePlugged();

	void onDeviceUnplugged();

	/**
	 * CReaderSwiper adapters send an empty formatID and cardMAC, track 1 and 3 lengths of 0,
	 * cardType -1, and isIC set when icData is non-null.
	 */
	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
			int cardType, String cardMAC, String icData, boolean isIC);

	void onError(int errorCode, String message);

	void onDetected();

	void onDetecteError();

	/**
	 * CWhtySwiper sends only non-blank KSNs here and reports a blank one through onDetecteError.
	 */
	void onGetKsnCompleted(String ksn);

	void onDetectStart();

	void onDetectIcc();

	void onDetectNoBlueTooth();

	void onBluetoothBounded();

	void onBluetoothBounding();

	void onICResponse(int cmdId, byte[] sendData, byte[] response);

	void onTradeCancel();
}
