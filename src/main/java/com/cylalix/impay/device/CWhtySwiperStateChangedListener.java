package com.cylalix.impay.device;

/**
 * What the Whty reader controller reports.
 */
public interface CWhtySwiperStateChangedListener {

	void onWaitingForCardSwipe();

	void onTimeout();

	void onTradeCancel();

	void onError(int errorCode, String message);

	/** The reader's answer lacked elements the card must give; code tells which answer. */
	void onDecodeError(int errorCode);

	/**
	 * The card read. trackRead is how the card was read ("0" or "2" stripe, "1" chip), mac the
	 * reader's MAC with its random factor, pin the PIN block (null on readers without keypad).
	 */
	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String cardNumber, String expiryDate, String cardHolderName,
			String trackRead, String mac, String icData, boolean isIC, String pin);

	void onGetKsnCompleted(String ksn);

	void onBluetoothBounding();

	void onBluetoothBounded();

	void onDetectNoBlueTooth();
}
