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
public class CItronSwiper extends CReaderSwiper {

	protected ItronReader reader;
	private int deviceType;

	public CItronSwiper(Context ctx, CommandType type, CSwiperStateListener listener, int deviceType) {
		this(ctx, type, listener, deviceType, false);
	}

	/** keypad: the reader takes the PIN, which arrives with the card and goes to setPin. */
	protected CItronSwiper(Context ctx, CommandType type, CSwiperStateListener listener, int deviceType,
			boolean keypad) {
		super(listener);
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
	void endRead() {
		reader.stop();
	}

	@Override
	public void printData(String printInfo) {
		reader.print(printInfo);
	}

	@Override
	public int getDeviceType() {
		return deviceType;
	}

	class ReaderListener extends ReadListener implements ItronReader.Listener {
		@Override
		public void onConnected() {
			listener.onDetected();
		}

		@Override
		public void onNoDevice() {
			listener.onDetecteError();
		}

		@Override
		public void onIccInserted() {
			listener.onDetectIcc();
		}
	}
}
