package com.cylalix.impay.device;

/**
 * The Whty Bluetooth card reader as the payment adapters drive it. Results come back through the
 * CWhtySwiperStateChangedListener given to the implementation.
 */
public interface CWhtySwiperController {

	/** Cancels the read under way. */
	void stopCSwiper();

	void restartCSwiper();

	/** Amount of the next read, digits only, at most 12. */
	void setAmount(String amount, String amountDescribe, String transactionCurrencyCode, int transactionType);

	/**
	 * Reads a card; blocks until the reader answers. traceNo is the transaction trace (at least 3
	 * bytes), endTime data that goes into the MAC, transactionType the reader's read parameter.
	 */
	void startCSwiper(int cardType, byte[] traceNo, byte[] endTime, int transactionType);

	/** Asks the reader for its KSN; also reported through onGetKsnCompleted. */
	String getCSwiperKsn();

	boolean connectBluetoothDevice(int btDeviceType, String macAddress);

	void printData(String data);

	/** Hands the issuer's answer (TLV hex) to the IC card. */
	void sendOnlineProcessResult(String tlv);

	boolean isDevicePresent();

	void disconnectBT();
}
