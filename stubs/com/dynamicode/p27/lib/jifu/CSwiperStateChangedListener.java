/*
 * Stand-in for the Bluetooth card reader SDK's listener of the same name: the callbacks through
 * which CDcSwiperController (also a stand-in) reports.
 */
package com.dynamicode.p27.lib.jifu;

public interface CSwiperStateChangedListener {
	void onWaitingForCardSwipe();

	void onTradeCancel();

	void onTimeout();

	void onInterrupted();

	void onICResponse(int ICResultCode, byte[] bCmd, byte[] responseData);

	void onError(int errorCode, String message);

	void onDetectNoBlueTooth();

	void onGetKsnCompleted(String ksn);

	void onDetectStart();

	void onDetecteError();

	void onDetected();

	void onDecodeError();

	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
			String issuerCode, String serialNumber, String IcData, boolean isIcc, String pinBlock);

	void onDeviceUnplugged();

	void onBluetoothBounding();

	void onBluetoothBounded();
}
