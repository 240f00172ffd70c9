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
public class CPinposSwiper extends CReaderSwiper {

	private PinposController controller;

	public CPinposSwiper(Context ctx, CSwiperStateListener listener, Handler handler, PayInfo payInfo) {
		this(ctx, listener, true);
	}

	CPinposSwiper(Context ctx, CSwiperStateListener listener, boolean keypad) {
		super(listener);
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
	void endRead() {
		controller.cancel();
	}

	@Override
	public void releaseCSwiper() {
		controller.disconnect();
		super.releaseCSwiper();
	}

	class ReaderListener extends LinkListener implements PinposController.Listener {
	}

	@Override
	public int getDeviceType() {
		return 8200;
	}
}
