package com.vallanor.impay.cswiper;

import com.dspread.xpos.QPOSService;
import com.dynamicode.p27.lib.jifu.CTransType;
import com.itron.protol.android.TransactionInfo;
import com.vallanor.impay.data.PayInfo;

/**
 * One card reader as the payment screen drives it. Each reader's adapter overrides the calls its
 * reader takes (the start form, amount, KSN) and reports through a CSwiperStateListener; the base
 * keeps what all readers share: the PIN entered on the reader and whether the IC card's answer is
 * to be written back.
 */
public abstract class CSwiperAdapter {
	private String pin;
	private boolean needWriteBackIC;

	/** The reader type code of this adapter. */
	public abstract int getDeviceType();

	public abstract boolean isDevicePresent();

	public void connectCSwiper() {
	}

	/** Connects the Bluetooth reader at this address; the base reports success. */
	public boolean connectBlueToothCSwiper(String address) {
		return true;
	}

	public void disconnectBT() {
	}

	/** The KSN the reader has reported, or null. */
	public String getKsn() {
		return null;
	}

	/** Asks the reader for its KSN, answered through onGetKsnCompleted. */
	public void getKSN() {
	}

	/** Whether the reader reports being plugged in and out. */
	public void setDetectDeviceChange(boolean detectDeviceChange) {
	}

	public void setAmount(String amount, String cashbackAmount, String currencyCode,
			QPOSService.TransactionType transactionType) {
	}

	public void setAmountForDL(String amount, String cashBackAmount, String currencyCode, CTransType transType) {
	}

	public void startCSwiper(String amount, String transType) {
	}

	public void startCSwiper(String orderId, String random, PayInfo payInfo) {
	}

	public void startCSwiper(int ctrlMode, byte[] random, byte[] orderId, int timeout) {
	}

	public void startCSwiper(int cardStatus, byte[] random, String amount, byte[] orderId, int timeout,
			TransactionInfo info) {
	}

	public void startCSwiper(String terminalTime, String transLogNo, String orderId, int keyIndex, int timeout) {
	}

	/** Reads the card while the caller waits; returns the reader's answer, or null. */
	public String startCSwiperEx(byte[] random, byte[] appendData, String amount) {
		return null;
	}

	/** Ends the read under way; the PIN of that read is dropped. */
	public void stopCSwiper() {
		pin = null;
	}

	/** Readies the reader for a new read; the PIN of the read just ended stays readable. */
	public void resetCSwiper() {
	}

	/** Lets the reader go; the PIN is dropped. */
	public void releaseCSwiper() {
		pin = null;
	}

	/** Writes the issuer's answer back to the IC card; done once per read. */
	public void writeBackICData(String tagId, byte[] tagValue) {
		needWriteBackIC = false;
	}

	public void setNeedWriteBackIC(boolean needWriteBackIC) {
		this.needWriteBackIC = needWriteBackIC;
	}

	public boolean isNeedWriteBackIC() {
		return needWriteBackIC;
	}

	/** Prints the receipt on readers that have a printer. */
	public void printData(String printInfo) {
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	/** The PIN block entered on the reader for the last read. */
	public String getPin() {
		return pin;
	}
}
