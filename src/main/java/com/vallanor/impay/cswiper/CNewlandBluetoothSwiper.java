package com.vallanor.impay.cswiper;

import android.content.Context;

import com.dspread.xpos.QPOSService;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.LogUtil;

/**
 * The Newland Bluetooth reader with a keypad: connected by address, it gives the amount before
 * the start, and the PIN typed on it comes with the card.
 */
public class CNewlandBluetoothSwiper extends CNewlandSwiper {

	String amount;

	public CNewlandBluetoothSwiper(Context ctx, CSwiperStateListener listener) {
		super(ctx, listener);
	}

	@Override
	public boolean connectBlueToothCSwiper(String address) {
		LogUtil.printInfo("connectBlueToothCSwiper newland " + address);
		// The outcome comes later through the bounding and bounded callbacks.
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
		controller.startTrade(amount);
		controller.readCard(ByteUtils.byteArray2HexString(random), true);
	}

	@Override
	public int getDeviceType() {
		return 8210;
	}
}
