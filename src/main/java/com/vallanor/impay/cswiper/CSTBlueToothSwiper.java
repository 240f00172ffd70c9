package com.vallanor.impay.cswiper;

import android.content.Context;

import com.dspread.xpos.QPOSService;
import com.st.reader.STController;
import com.vallanor.impay.utils.LogUtil;

/**
 * Wraps the ST Bluetooth reader with a keypad (type 8211). The screen connects it by address,
 * sets the amount and starts a read with the random and the order id; the PIN typed on the reader
 * comes with the card and is kept through resetCSwiper, since the screen resets the reader before
 * it reads getPin.
 */
public class CSTBlueToothSwiper extends CSwiperAdapter {

	private STController controller;
	private CSwiperStateListener listener;
	private String amount;

	public CSTBlueToothSwiper(Context ctx, CSwiperStateListener listener) {
		this.listener = listener;
		controller = new STController(ctx, new ReaderListener());
	}

	@Override
	public boolean isDevicePresent() {
		return controller.isConnected();
	}

	@Override
	public boolean connectBlueToothCSwiper(String address) {
		LogUtil.printInfo("connectBlueToothCSwiper st " + address);
		listener.onBluetoothBounding();
		controller.connect(address);
		return super.connectBlueToothCSwiper(address);
	}

	@Override
	public void setAmount(String amount, String cashbackAmount, String currencyCode,
			QPOSService.TransactionType transactionType) {
		this.amount = amount;
	}

	@Override
	public void startCSwiper(int ctrlMode, byte[] random, byte[] orderId, int timeout) {
		controller.startRead(amount, random, orderId, timeout);
	}

	@Override
	public void stopCSwiper() {
		controller.cancel();
		super.stopCSwiper();
	}

	@Override
	public void resetCSwiper() {
		controller.cancel();
	}

	@Override
	public void releaseCSwiper() {
		controller.disconnect();
		super.releaseCSwiper();
	}

	class ReaderListener implements STController.Listener {
		public void onConnected() {
			listener.onBluetoothBounded();
			listener.onDetected();
		}

		public void onConnectFailed() {
			listener.onDetectNoBlueTooth();
		}

		public void onWaitingForCard() {
			listener.onWaitingForCardSwipe();
		}

		public void onCardRead(String ksn, String encTracks, int track2Length, String random, String maskedPan,
				String expiryDate, String holderName, String icData, String pin) {
			setPin(pin);
			listener.onDecodeCompleted("", ksn, encTracks, 0, track2Length, 0, random, maskedPan, expiryDate,
					holderName, -1, "", icData, icData != null);
		}

		public void onTimeout() {
			listener.onTimeout();
		}

		public void onCancelled() {
			listener.onTradeCancel();
		}

		public void onDecodeError() {
			listener.onDecodeError();
		}
	}

	@Override
	public int getDeviceType() {
		return 8211;
	}
}
