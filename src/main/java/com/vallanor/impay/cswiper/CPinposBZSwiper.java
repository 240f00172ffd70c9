package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Handler;

import com.vallanor.impay.data.PayInfo;

/**
 * The Pinpos BZ Bluetooth reader (type 8214): driven like CPinposSwiper, but it has no keypad, so
 * no PIN comes with the card; the screen asks for it on the phone.
 */
public class CPinposBZSwiper extends CPinposSwiper {

	public CPinposBZSwiper(Context ctx, CSwiperStateListener listener, Handler handler, PayInfo payInfo) {
		super(ctx, listener, false);
	}

	@Override
	public int getDeviceType() {
		return 8214;
	}
}
