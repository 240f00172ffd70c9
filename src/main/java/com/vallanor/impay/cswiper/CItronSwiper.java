package com.vallanor.impay.cswiper;

import android.content.Context;

import com.itron.android.data.CommandType;
import com.itron.protol.android.TransactionInfo;
import com.itron.reader.ItronReader;
import com.vallanor.impay.utils.LogUtil;

/**
 * Wraps the Itron reader and passes its callbacks on to CSwiperStateListener. The audio readers
 * (8193, 8201) read with startCSwiper and report the card through onDecodeCompleted; the FSK reader
 * (8196) reads with startCSwiperEx, which returns the reader's answer, and prints the receipt.
 */
public class CItronSwiper extends CSwiperAdapter {

	protected ItronReader reader;
	private CSwiperStateListener listener;
	private int deviceType;

	public CItronSwiper(Context ctx, CommandType type, CSwiperStateListener listener, int deviceType) {
		this(ctx, type, listener, deviceType, false);
	}

	/** keypad: the reader takes the PIN, which arrives with the card and goes to setPin. */
	protected CItronSwiper(Context ctx, CommandType type, CSwiperStateListener listener, int deviceType,
			boolean keypad) {
		this.listener = listener;
		this.deviceType = deviceType;
		reader = new ItronReader(ctx, type, keypad, new ReaderListener());
	}

	@Override
	public void connectCSwiper() {
		LogUtil.printInfo("connectCSwiper itron " + deviceType);
		listener.onDetectStart();
		reader.connect(null);
	}

	@Override
	public boolean isDevicePresent() {
		return reader.isPresent();
	}

	@Override
	public void startCSwiper(int cardStatus, byte[] random, String amount, byte[] orderId, int timeout,
			TransactionInfo info) {
		reader.startRead(cardStatus, random, amount, orderId, timeout, info);
	}

	@Override
	public String startCSwiperEx(byte[] random, byte[] appendData, String amount) {
		return reader.readNow(random, appendData, amount);
	}

	@Override
	public void stopCSwiper() {
		reader.stop();
		super.stopCSwiper();
	}

	@Override
	public void resetCSwiper() {
		reader.stop();
		super.resetCSwiper();
	}

	@Override
	public void releaseCSwiper() {
		reader.stop();
		super.releaseCSwiper();
	}

	@Override
	public void printData(String printInfo) {
		reader.print(printInfo);
	}

	@Override
	public int getDeviceType() {
		return deviceType;
	}

	class ReaderListener implements ItronReader.Listener {
		@Override
		public void onConnected() {
			listener.onDetected();
		}

		@Override
		public void onNoDevice() {
			listener.onDetecteError();
		}

		@Override
		public void onWaitingForCard() {
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void onIccInserted() {
			listener.onDetectIcc();
		}

		@Override
		public void onCardRead(String ksn, String encTracks, int track2Length, String random, String maskedPan,
				String expiryDate, String holderName, String icData, String pin) {
			// The PIN is in place before the screen hears of the card. The reader gives no MAC
			// and no format id, and only track 2.
			setPin(pin);
			listener.onDecodeCompleted("", ksn, encTracks, 0, track2Length, 0, random, maskedPan, expiryDate,
					holderName, -1, "", icData, icData != null);
		}

		@Override
		public void onTimeout() {
			listener.onTimeout();
		}

		@Override
		public void onCancelled() {
			listener.onTradeCancel();
		}

		@Override
		public void onDecodeError() {
			listener.onDecodeError();
		}
	}
}
