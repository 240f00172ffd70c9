package com.vallanor.impay.cswiper;

import android.content.Context;

/**
 * The Newland M13 Bluetooth reader, which has no keypad. The start asks for the card; the card
 * is read when the screen sends the terminal time, log number and order (swiperCardPin). The
 * PIN is typed on the phone.
 */
public class CNewlandM13BluetoothSwiper extends CNewlandBluetoothSwiper {

	public CNewlandM13BluetoothSwiper(Context ctx, CSwiperStateListener listener) {
		super(ctx, listener);
	}

	@Override
	public void startCSwiper(int ctrlMode, byte[] random, byte[] orderId, int timeout) {
		controller.startTrade(amount);
	}

	@Override
	public void startCSwiper(String terminalTime, String transLogNo, String orderId, int keyIndex, int timeout) {
		controller.readCard(transLogNo, false);
	}

	@Override
	public int getDeviceType() {
		return 8216;
	}
}
