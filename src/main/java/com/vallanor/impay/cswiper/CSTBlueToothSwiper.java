package com.vallanor.impay.cswiper;

import android.content.Context;

import com.dspread.xpos.QPOSService;
import com.st.reader.STController;
import com.vallanor.impay.utils.LogUtil;

/**
 * Wraps the ST Bluetooth reader with a keypad (type 8211); CYifengSwiper drives the Yifeng reader,
 * which takes the same calls, through it. The screen connects it by address, sets the amount and
 * starts a read with the random and the order id; the PIN typed on the reader comes with the card.
 */
public class CSTBlueToothSwiper extends CReaderSwiper {

	STController controller;
	private String amount;

	public CSTBlueToothSwiper(Context ctx, CSwiperStateListener listener) {
		super(listener);
		controller = new STController(ctx, new ReaderListener());
	}

	/** For CYifengSwiper, which makes its own controller. */
	CSTBlueToothSwiper(CSwiperStateListener listener) {
		super(listener);
	}

	@Override
	public boolean isDevicePresent() {
		return controller.isConnected();
	}

	@Override
	public boolean connectBlueToothCSwiper(String address) {
		LogUtil.printInfo("connectBlueToothCSwiper " + getDeviceType() + " " + address);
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
	void endRead() {
		controller.cancel();
	}

	@Override
	public void releaseCSwiper() {
		controller.disconnect();
		super.releaseCSwiper();
	}

	class ReaderListener extends LinkListener implements STController.Listener {
	}

	@Override
	public int getDeviceType() {
		return 8211;
	}
}
