package com.vallanor.impay.cswiper;

import android.content.Context;

import com.itron.android.data.CommandType;

/**
 * The Itron Bluetooth reader with a keypad (8209): it connects by address, and the PIN typed on it
 * comes with the card.
 */
public class CItronBluetoothSwiper extends CItronSwiper {

	public CItronBluetoothSwiper(Context ctx, CommandType type, CSwiperStateListener listener, int deviceType) {
		super(ctx, type, listener, deviceType, true);
	}

	protected CItronBluetoothSwiper(Context ctx, CommandType type, CSwiperStateListener listener,
			int deviceType, boolean keypad) {
		super(ctx, type, listener, deviceType, keypad);
	}

	@Override
	public boolean connectBlueToothCSwiper(String address) {
		reader.connect(address);
		return super.connectBlueToothCSwiper(address);
	}
}
