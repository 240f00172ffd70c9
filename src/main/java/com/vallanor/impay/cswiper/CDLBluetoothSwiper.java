/*
 * Adapts the CDcSwiperController Bluetooth reader to CSwiperStateListener. Connect, set-amount,
 * start and write-back commands go to the controller, and mSwiperListener forwards its callbacks
 * to mListener. Once the device reports it is bonded, a KSN request is sent. onDecodeCompleted
 * stores the PIN block with setPin before passing the card data on. Releasing only stops, and
 * stopping disconnects Bluetooth before stopping the controller.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.widget.Toast;

import com.dynamicode.p27.lib.jifu.CDcSwiperController;
import com.dynamicode.p27.lib.jifu.CSwiperStateChangedListener;
import com.dynamicode.p27.lib.jifu.CTransType;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.LogUtil;

public class CDLBluetoothSwiper extends CSwiperAdapter {

	private String TAG = "CDLBluetoothSwiper";
	private Context context;
	private CDcSwiperController mSwiperController;
	private CSwiperStateListener mListener;

	public CDLBluetoothSwiper(Context context, CSwiperStateListener listener) {
		this.context = context;
		this.mListener = listener;
		// mSwiperListener is a field initializer, which runs before this constructor body, so it
		// is already set when passed here.
		mSwiperController = new CDcSwiperController(context, mSwiperListener);
	}

	@Override
	public String getKsn() {
		return null;
	}

	@Override
	public boolean isDevicePresent() {
		return mSwiperController.isDevicePresent();
	}

	@Override
	public void getKSN() {
	}

	@Override
	public String startCSwiperEx(byte[] random, byte[] appenddata, String amount) {
		return null;
	}

	@Override
	public void writeBackICData(String tag_id, byte[] tag_value) {
		// %02X writes the byte count as two hex digits, e.g. tag "91" with 10 bytes becomes "910A"
		// followed by 20 hex digits.
		super.writeBackICData(tag_id, tag_value);
		LogUtil.printError(TAG+"writeBackICData()", "writeBackICData");
		// After the superclass handling, the issuer's answer goes back to the device as one TLV.
		mSwiperController.sendOnlineProcessResult(tag_id + String.format("%02X", tag_value.length)
				+ ByteUtils.byteArray2HexString(tag_value));
	}
	
	@Override
	public void startCSwiper(int ctrlMode, byte[] random, byte[] orderId, int timeout) {
		super.startCSwiper(ctrlMode, random, orderId, timeout);
		LogUtil.printError("==startCSwiper==", ctrlMode + "startCSwiper");
		// timeout is not forwarded, and the controller gets a fixed 30000 in that position.
		mSwiperController.startCSwiper(ctrlMode, random, orderId, 30000);
	}

	@Override
	public boolean connectBlueToothCSwiper(String address) {
		LogUtil.printError("==connectBlueToothCSwiper==", address + "connectBlueToothCSwiper");
		// The controller call returns nothing, so the result is whatever the superclass gives.
		// Progress arrives through onBluetoothBounding and onBluetoothBounded.
		mSwiperController.connectBluetoothDevice(30000,address);
		return super.connectBlueToothCSwiper(address);
	}

	@Override
	public void setAmountForDL(String amount, String cashBackAmount, String currencyCode, CTransType transType) {
		LogUtil.printError("==setAmountForDL==", amount + "setAmountForDL");
		// The amount strings and transaction type are forwarded unchanged.
		mSwiperController.setAmount(amount, cashBackAmount, currencyCode, transType);
	}

	@Override
	public void releaseCSwiper() {
		LogUtil.printError("==releaseCSwiper==", "releaseCSwiper");
		// Release is the same as stop, and no superclass release is called.
		stopCSwiper();
	}

	@Override
	public void stopCSwiper() {
		if (mSwiperController != null) {
			// Bluetooth is disconnected before the controller is stopped.
			disconnectBT();
			mSwiperController.stopCSwiper();
		}

	}
	
	@Override
	public void disconnectBT() {
		LogUtil.printError("==disconnectBT==", "disconnectBT");
		mSwiperController.disconnectBT();
	}

	CSwiperStateChangedListener mSwiperListener = new CSwiperStateChangedListener() {
		@Override
		public void onWaitingForCardSwipe() {
			LogUtil.printError("==onWaitingForCardSwipe==", "onWaitingForCardSwipe");
			mListener.onWaitingForCardSwipe();
		}

		@Override
		public void onTradeCancel() {
			LogUtil.printError("==onTradeCancel==", "onTradeCancel");
			mListener.onTradeCancel();
		}

		@Override
		public void onTimeout() {
			LogUtil.printError("==onTimeout==", "onTimeout");
			mListener.onTimeout();
		}

		@Override
		public void onInterrupted() {
			mListener.onInterrupted();
		}

		@Override
		public void onICResponse(int ICResultCode, byte[] bCmd, byte[] responseData) {
		}

		@Override
		public void onError(int errorCode, String message) {
			LogUtil.printError(TAG + "==onError==", errorCode + "onError" + message);
			// Code 1006 is shown to the user; every other error reaches mListener.
			if (errorCode != 0 && errorCode == 1006) {
				// The toast uses the Context kept from the constructor.
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			} else {
				mListener.onError(errorCode, message);
			}
		}

		@Override
		public void onDetectNoBlueTooth() {
			LogUtil.printError("==onDetectNoBlueTooth==", "onDetectNoBlueTooth");
			mListener.onDetectNoBlueTooth();
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			mListener.onGetKsnCompleted(ksn);
		}

		// These callbacks, like onICResponse and onDeviceUnplugged, do nothing, so mListener never
		// hears of detection or unplug events from this adapter.
		@Override
		public void onDetectStart() {
		}

		@Override
		public void onDetecteError() {
		}

		@Override
		public void onDetected() {
		}

		@Override
		public void onDecodeError() {
			mListener.onDecodeError();
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length, int track3Length,
				String randomNumber, String maskedPAN, String expiryDate, String cardHolderName, String issuerCode, String serialNumber,
				String IcData, boolean isIcc, String pinBlock) {
			LogUtil.printInfo("CDLBluetoothSwiper Swiper ->onDecodeCompleted");
			LogUtil.printInfo("==onDecodeCompleted各参数如下：");
			LogUtil.printInfo("ksn=" + ksn);
			LogUtil.printInfo("track1Length=" + track1Length);
			LogUtil.printInfo("track2Length=" + track2Length);
			LogUtil.printInfo("track3Length=" + track3Length);
			LogUtil.printInfo("cardMAC=" + serialNumber);
			LogUtil.printInfo("Card_terSerialNo=" + serialNumber);
			LogUtil.printInfo("isIcc=" + isIcc);
			LogUtil.printInfo("--------------------分割线--------------------------");
			// The PIN block is stored before the listener is called, and it is not passed on.
			// issuerCode is dropped too, and serialNumber takes the argument position that
			// CBbposSwiper fills with the mac.
			setPin(pinBlock);
			mListener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length, track3Length, randomNumber, maskedPAN, expiryDate,
					cardHolderName, -1, serialNumber, IcData, isIcc);
		}

		@Override
		public void onDeviceUnplugged() {
		}

		@Override
		public void onBluetoothBounding() {
			LogUtil.printError("==onBluetoothBounding==", "onBluetoothBounding");
			mListener.onBluetoothBounding();
		}

		@Override
		public void onBluetoothBounded() {
			LogUtil.printError(TAG+"onBluetoothBounded()", "onBluetoothBounded");
			// The KSN request goes out before mListener hears of the bond, and its answer returns
			// through onGetKsnCompleted.
			mSwiperController.getCSwiperKsn();
			mListener.onBluetoothBounded();
		}
	};

	@Override
	public int getDeviceType() {
		// Returns the fixed code 8224 for this adapter.
		return 8224;
	}

}
