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
public class CNewlandSwiper extends CReaderSwiper {

	NewlandController controller;
	private String random;

	public CNewlandSwiper(Context ctx, CSwiperStateListener listener) {
		super(listener);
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
	void endRead() {
		controller.stop();
	}

	class ReaderListener extends ReadListener implements NewlandController.Listener {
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
	}

	@Override
	public int getDeviceType() {
		return 8199;
	}
}
