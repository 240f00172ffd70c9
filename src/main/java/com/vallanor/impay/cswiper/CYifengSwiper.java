package com.vallanor.impay.cswiper;

import android.content.Context;

import com.yifeng.reader.YifengController;

/**
 * Wraps the Yifeng Bluetooth reader with a keypad (type 8213), which is driven as the ST reader:
 * see CSTBlueToothSwiper.
 */
public class CYifengSwiper extends CSTBlueToothSwiper {

	public CYifengSwiper(Context ctx, CSwiperStateListener listener) {
		super(listener);
		controller = new YifengController(ctx, new ReaderListener());
	}

	@Override
	public int getDeviceType() {
		return 8213;
	}
}
