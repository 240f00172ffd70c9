package com.vallanor.impay.cswiper;

import android.content.Context;

import com.itron.android.data.CommandType;

/**
 * The Itron Bluetooth reader without a keypad (8217): the PIN is typed on the phone.
 */
public class CItronBluetoothNoKeySwiper extends CItronBluetoothSwiper {

	public CItronBluetoothNoKeySwiper(Context ctx, CommandType type, CSwiperStateListener listener,
			int deviceType) {
		super(ctx, type, listener, deviceType, false);
	}
}
