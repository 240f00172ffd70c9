package com.vallanor.impay.cswiper;

import android.content.Context;

import com.dspread.xpos.QPOSService;
import com.newland.reader.NewlandController;
import com.vallanor.impay.utils.LogUtil;

/**
 * Wraps the Newland audio reader; the Newland Bluetooth readers extend it. The screen gives the
 * order and random first and the amount after, so the trade starts when the amount comes. The
 * PIN is typed on the phone.
 */
public class CNewlandSwiper extends CSwiperAdapter {

	NewlandController controller;
	private CSwiperStateListener listener;
	private String random;

	public CNewlandSwiper(Context ctx, CSwiperStateListener listener) {
		this.listener = listener;
		controller = new NewlandController(new ReaderListener());
	}

	@Override
	public void connectCSwiper() {
		LogUtil.printInfo("connectCSwiper newland");
		listener.onDetectStart();
		controller.readKsn();
	}

	@Override
	public boolean isDevicePresent() {
		return controller.isPresent();
	}

	@Override
	public void startCSwiper(String orderId, String random) {
		this.random = random;
	}

	@Override
	public void setAmount(String amount, String cashbackAmount, String currencyCode,
			QPOSService.TransactionType transactionType) {
		controller.startTrade(amount);
		controller.readCard(random, false);
	}

	@Override
	public void stopCSwiper() {
		controller.stop();
		super.stopCSwiper();
	}

	/**
	 * Ends the read but keeps its PIN: after a Bluetooth read the screen resets the reader and
	 * then sends getPin.
	 */
	@Override
	public void resetCSwiper() {
		controller.stop();
	}

	@Override
	public void releaseCSwiper() {
		controller.stop();
		super.releaseCSwiper();
	}

	class ReaderListener implements NewlandController.Listener {
		@Override
		public void onConnecting() {
			listener.onBluetoothBounding();
		}

		@Override
		public void onConnected() {
			// Connected: the KSN answer tells the screen that the reader is ready.
			listener.onBluetoothBounded();
			controller.readKsn();
		}

		@Override
		public void onNoDevice() {
			listener.onDetecteError();
		}

		@Override
		public void onKsn(String ksn) {
			listener.onGetKsnCompleted(ksn);
		}

		@Override
		public void onWaitingForCard() {
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void onCardRead(String ksn, String randomNumber, String encTracks, int track2Length,
				String maskedPan, String expiryDate, String holderName, String icData, String pin) {
			// The PIN is kept before the screen hears of the card, so it can already read it.
			setPin(pin);
			listener.onDecodeCompleted("", ksn, encTracks, 0, track2Length, 0, randomNumber, maskedPan,
					expiryDate, holderName, -1, "", icData, icData != null);
		}

		@Override
		public void onTimeout() {
			listener.onTimeout();
		}

		@Override
		public void onCancelled() {
			listener.onTradeCancel();
		}

		@Override
		public void onDecodeError() {
			listener.onDecodeError();
		}
	}

	@Override
	public int getDeviceType() {
		return 8199;
	}
}
