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
public class CXiangyuanSwiper extends CSwiperAdapter {

	private XiangyuanController controller;
	private CSwiperStateListener listener;

	public CXiangyuanSwiper(Context ctx, CSwiperStateListener listener, Handler handler) {
		this.listener = listener;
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
	public void stopCSwiper() {
		controller.stop();
		super.stopCSwiper();
	}

	@Override
	public void resetCSwiper() {
		controller.stop();
		super.resetCSwiper();
	}

	@Override
	public void releaseCSwiper() {
		controller.stop();
		super.releaseCSwiper();
	}

	class ReaderListener implements XiangyuanController.Listener {
		public void onDetected(String ksn) {
			LogUtil.printInfo("xiangyuan ksn=" + ksn);
			listener.onDetected();
		}

		public void onNotDetected() {
			listener.onDetecteError();
		}

		public void onWaitingForSwipe() {
			listener.onWaitingForCardSwipe();
		}

		public void onSwiped(String ksn, String encTracks, int track2Length, String random, String maskedPan,
				String expiryDate, String holderName, String icData) {
			listener.onDecodeCompleted("", ksn, encTracks, 0, track2Length, 0, random, maskedPan, expiryDate,
					holderName, -1, "", icData, icData != null);
		}

		public void onTimeout() {
			listener.onTimeout();
		}

		public void onInterrupted() {
			listener.onInterrupted();
		}

		public void onDecodeError() {
			listener.onDecodeError();
		}
	}

	@Override
	public int getDeviceType() {
		return 8208;
	}
}
