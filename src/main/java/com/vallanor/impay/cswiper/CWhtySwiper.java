package com.vallanor.impay.cswiper;

import android.content.Context;

import com.cylalix.impay.device.CWhtySwiperControllerImpl;
import com.cylalix.impay.device.CWhtySwiperStateChangedListener;
import com.cylalix.impay.device.GPMethods;
import com.dspread.xpos.QPOSService;
import com.vallanor.impay.utils.LogUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Wraps the Whty Bluetooth reader with a PIN pad (type 8212). The controller blocks while it talks
 * to the reader, so a read runs on the caller's thread (the screen's swiperCard thread); its
 * callbacks are passed on to CSwiperStateListener from there.
 */
public class CWhtySwiper extends CSwiperAdapter {

	protected CWhtySwiperControllerImpl mSwiperController;
	protected CSwiperStateListener mListener;

	public CWhtySwiper(Context context, CSwiperStateListener listener) {
		this(context, listener, 1);
	}

	/** swiperType 1 reads with the PIN pad, 2 without. */
	protected CWhtySwiper(Context context, CSwiperStateListener listener, int swiperType) {
		this.mListener = listener;
		mSwiperController = new CWhtySwiperControllerImpl(context, mSwiperListener, swiperType);
	}

	@Override
	public int getDeviceType() {
		return 8212;
	}

	@Override
	public boolean isDevicePresent() {
		return mSwiperController.isDevicePresent();
	}

	@Override
	public boolean connectBlueToothCSwiper(String address) {
		LogUtil.printInfo("CWhtySwiper connectBlueToothCSwiper " + address);
		return mSwiperController.connectBluetoothDevice(0, address);
	}

	@Override
	public void setAmount(String amount, String cashbackAmount, String currencyCode,
			QPOSService.TransactionType transactionType) {
		// processing code: 31 balance inquiry, 00 goods
		mSwiperController.setAmount(amount, cashbackAmount, currencyCode,
				transactionType == QPOSService.TransactionType.INQUIRY ? 0x31 : 0x00);
	}

	/** Reads the card while the caller waits; timeout goes to the reader as its read parameter. */
	@Override
	public void startCSwiper(int ctrlMode, byte[] random, byte[] orderId, int timeout) {
		mSwiperController.startCSwiper(ctrlMode, random, orderId, timeout);
	}

	@Override
	public void stopCSwiper() {
		mSwiperController.stopCSwiper();
		super.stopCSwiper();
	}

	/** Restarts the reader; the PIN of the last read is kept, the screen sends it after this. */
	@Override
	public void resetCSwiper() {
		mSwiperController.restartCSwiper();
	}

	@Override
	public void releaseCSwiper() {
		stopCSwiper();
		mSwiperController.disconnectBT();
		super.releaseCSwiper();
	}

	@Override
	public void writeBackICData(String tagId, byte[] tagValue) {
		super.writeBackICData(tagId, tagValue);
		mSwiperController.sendOnlineProcessResult(tagId + String.format("%02X", tagValue.length)
				+ GPMethods.bytesToHexString(tagValue));
	}

	/** The reader waits for the card. */
	protected void onReaderWaiting() {
		mListener.onWaitingForCardSwipe();
	}

	CWhtySwiperStateChangedListener mSwiperListener = new CWhtySwiperStateChangedListener() {
		@Override
		public void onWaitingForCardSwipe() {
			onReaderWaiting();
		}

		@Override
		public void onTimeout() {
			mListener.onTimeout();
		}

		@Override
		public void onTradeCancel() {
			mListener.onTradeCancel();
		}

		@Override
		public void onError(int errorCode, String message) {
			LogUtil.printError("CWhtySwiper onError", errorCode + " " + message);
			mListener.onError(errorCode, message);
		}

		@Override
		public void onDecodeError(int errorCode) {
			mListener.onDecodeError();
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
				int track2Length, int track3Length, String randomNumber, String cardNumber, String expiryDate,
				String cardHolderName, String trackRead, String mac, String icData, boolean isIC, String pin) {
			// The PIN and the write-back flag are in place before the screen handles the card.
			setPin(pin);
			setNeedWriteBackIC(isIC);
			mListener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length, track3Length,
					randomNumber, cardNumber, expiryDate, cardHolderName, Integer.parseInt(trackRead), mac, icData,
					isIC);
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			// A reader that gives no KSN was not detected.
			if (StringUtils.isBlank(ksn)) {
				mListener.onDetecteError();
			} else {
				mListener.onGetKsnCompleted(ksn);
			}
		}

		@Override
		public void onBluetoothBounding() {
			mListener.onBluetoothBounding();
		}

		@Override
		public void onBluetoothBounded() {
			// Detection follows the link: the KSN is asked for at once.
			mListener.onBluetoothBounded();
			mSwiperController.getCSwiperKsn();
		}

		@Override
		public void onDetectNoBlueTooth() {
			mListener.onDetectNoBlueTooth();
		}
	};
}
