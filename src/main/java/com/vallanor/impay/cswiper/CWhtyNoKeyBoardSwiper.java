package com.vallanor.impay.cswiper;

import android.content.Context;

import com.cylalix.impay.device.GPMethods;

/**
 * Wraps the Whty Bluetooth reader without PIN pad (type 8215); the PIN is typed on the screen.
 * The screen starts this reader through swiperCardPin, which it calls when told the reader waits
 * for the card: the swiperCard start only reports that, and the swiperCardPin start reads.
 */
public class CWhtyNoKeyBoardSwiper extends CWhtySwiper {

	public CWhtyNoKeyBoardSwiper(Context context, CSwiperStateListener listener) {
		super(context, listener, 2);
	}

	@Override
	public int getDeviceType() {
		return 8215;
	}

	@Override
	public void startCSwiper(int ctrlMode, byte[] random, byte[] orderId, int timeout) {
		mListener.onWaitingForCardSwipe();
	}

	/**
	 * Reads the card on its own thread (the screen calls this on the main thread). The trans log
	 * number is the trace, the terminal time (yyyyMMddHHmmss) goes into the MAC.
	 */
	@Override
	public void startCSwiper(final String terminalTime, final String transLogNo, String orderId,
			final int keyIndex, final int timeout) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mSwiperController.startCSwiper(keyIndex, GPMethods.str2bytes(transLogNo),
						GPMethods.str2bytes(terminalTime), timeout);
			}
		}).start();
	}

	/** The waiting was reported when swiperCard started the reader. */
	@Override
	protected void onReaderWaiting() {
	}
}
