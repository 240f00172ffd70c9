package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Handler;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.LogUtil;
import com.xiangyuan.reader.XiangyuanController;

/**
 * Wraps the Xiangyuan audio-jack reader (type 8208). Detection asks the reader for its KSN; the
 * screen then starts a swipe with the order id and random as hex and its payInfo, whose amount goes
 * to the reader. The reader has no keypad. The handler is not needed: the controller answers on
 * the main looper.
 */
public class CXiangyuanSwiper extends CReaderSwiper {

	private XiangyuanController controller;

	public CXiangyuanSwiper(Context ctx, CSwiperStateListener listener, Handler handler) {
		super(listener);
		controller = new XiangyuanController(ctx, new ReaderListener());
	}

	@Override
	public boolean isDevicePresent() {
		return controller.isPresent();
	}

	@Override
	public void connectCSwiper() {
		LogUtil.printInfo("connectCSwiper xiangyuan");
		listener.onDetectStart();
		controller.detect();
	}

	@Override
	public void startCSwiper(String orderId, String random, PayInfo payInfo) {
		controller.startSwipe(orderId, random, MoneyEncoder.encodeForSwiper(payInfo.getRealAmt()));
	}

	@Override
	void endRead() {
		controller.stop();
	}

	class ReaderListener extends ReadListener implements XiangyuanController.Listener {
		public void onDetected(String ksn) {
			LogUtil.printInfo("xiangyuan ksn=" + ksn);
			listener.onDetected();
		}

		public void onNotDetected() {
			listener.onDetecteError();
		}

		/** The reader tells of a cancelled swipe as interrupted. */
		@Override
		public void onCancelled() {
			listener.onInterrupted();
		}
	}

	@Override
	public int getDeviceType() {
		return 8208;
	}
}
