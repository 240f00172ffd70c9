package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Handler;

import com.pinpos.reader.PinposController;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.utils.LogUtil;

/**
 * Wraps the Pinpos Bluetooth reader with a keypad (type 8200). The screen connects it by address,
 * readies it through startCSwiperEx, which returns null because the card comes later, and when the
 * reader waits for the card it reads card and PIN through the five-argument startCSwiper. The
 * handler and payInfo are not needed: the controller answers on the main looper and the amount
 * comes with startCSwiperEx.
 */
public class CPinposSwiper extends CSwiperAdapter {

	private PinposController controller;
	private CSwiperStateListener listener;

	public CPinposSwiper(Context ctx, CSwiperStateListener listener, Handler handler, PayInfo payInfo) {
		this(ctx, listener, true);
	}

	CPinposSwiper(Context ctx, CSwiperStateListener listener, boolean keypad) {
		this.listener = listener;
		controller = new PinposController(ctx, keypad, new ReaderListener());
	}

	@Override
	public boolean isDevicePresent() {
		return controller.isConnected();
	}

	@Override
	public boolean connectBlueToothCSwiper(String address) {
		LogUtil.printInfo("connectBlueToothCSwiper pinpos " + address);
		listener.onBluetoothBounding();
		controller.connect(address);
		return super.connectBlueToothCSwiper(address);
	}

	@Override
	public String startCSwiperEx(byte[] random, byte[] appendData, String amount) {
		controller.requestCard(amount);
		return null;
	}

	@Override
	public void startCSwiper(String terminalTime, String transLogNo, String orderId, int keyIndex, int timeout) {
		controller.read(terminalTime, transLogNo, orderId, keyIndex, timeout);
	}

	@Override
	public void stopCSwiper() {
		controller.cancel();
		super.stopCSwiper();
	}

	/** Ends the read but keeps the PIN: the screen resets the reader before it reads getPin. */
	@Override
	public void resetCSwiper() {
		controller.cancel();
	}

	@Override
	public void releaseCSwiper() {
		controller.disconnect();
		super.releaseCSwiper();
	}

	class ReaderListener implements PinposController.Listener {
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
			// The PIN is stored before the screen hears of the card, so its handling can read it.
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
		return 8200;
	}
}
