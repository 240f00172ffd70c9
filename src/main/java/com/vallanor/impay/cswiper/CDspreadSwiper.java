package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Handler;

import com.dspread.xpos.QPOSService;
import com.vallanor.impay.utils.LogUtil;

/**
 * Wraps the Dspread audio reader. The screen starts the trade and then gives its amount, both
 * from its worker thread; the reader takes every call on the handler's looper, in the order
 * they came, so a stop given after a start ends that start. The PIN is typed on the phone.
 */
public class CDspreadSwiper extends CReaderSwiper {

	private QPOSService pos;
	private Handler handler;

	public CDspreadSwiper(Context ctx, CSwiperStateListener listener, Handler handler) {
		super(listener);
		this.handler = handler;
		pos = new QPOSService(new PosListener());
	}

	@Override
	public void connectCSwiper() {
		LogUtil.printInfo("connectCSwiper dspread");
		// Detection is the reader answering with its KSN.
		listener.onDetectStart();
		pos.getKsn();
	}

	@Override
	public boolean isDevicePresent() {
		return pos.isPresent();
	}

	@Override
	public void startCSwiper(final String transLogNo, String orderId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pos.doTrade(transLogNo);
			}
		});
	}

	@Override
	public void setAmount(final String amount, final String cashbackAmount, final String currencyCode,
			final QPOSService.TransactionType transactionType) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pos.setAmount(amount, cashbackAmount, currencyCode, transactionType);
			}
		});
	}

	@Override
	void endRead() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pos.cancelTrade();
			}
		});
	}

	class PosListener extends ReadListener implements QPOSService.Listener {
		@Override
		public void onKsn(String ksn) {
			LogUtil.printInfo("dspread ksn=" + ksn);
			listener.onDetected();
		}

		@Override
		public void onNoDevice() {
			listener.onDetecteError();
		}
	}

	@Override
	public int getDeviceType() {
		return 8198;
	}
}
