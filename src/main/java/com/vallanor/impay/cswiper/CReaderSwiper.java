package com.vallanor.impay.cswiper;

/**
 * The base of the adapters whose reader reports a read through the same callbacks: waiting for the
 * card, the card read (with the PIN when typed on the reader), timeout, cancel and decode error.
 * ReadListener passes them on to the screen's CSwiperStateListener. Stop, reset and release each
 * end the read under way through endRead; reset keeps the PIN, because the screen resets the
 * reader once the card is read and only then sends getPin.
 */
public abstract class CReaderSwiper extends CSwiperAdapter {

	protected CSwiperStateListener listener;

	CReaderSwiper(CSwiperStateListener listener) {
		this.listener = listener;
	}

	/** Ends the read under way on the reader; what it has not yet answered is dropped. */
	abstract void endRead();

	@Override
	public void stopCSwiper() {
		endRead();
		super.stopCSwiper();
	}

	@Override
	public void resetCSwiper() {
		endRead();
	}

	@Override
	public void releaseCSwiper() {
		endRead();
		super.releaseCSwiper();
	}

	/** The read's callbacks; each adapter's reader listener adds the reader's own. */
	class ReadListener {
		public void onWaitingForCard() {
			listener.onWaitingForCardSwipe();
		}

		public void onCardRead(String ksn, String encTracks, int track2Length, String random, String maskedPan,
				String expiryDate, String holderName, String icData, String pin) {
			// The PIN is in place before the screen hears of the card. The reader gives no MAC and
			// no format id, and only track 2.
			setPin(pin);
			listener.onDecodeCompleted("", ksn, encTracks, 0, track2Length, 0, random, maskedPan, expiryDate,
					holderName, -1, "", icData, icData != null);
		}

		public void onTimeout() {
			listener.onTimeout();
		}

		public void onCancelled() {
			listener.onTradeCancel();
		}

		public void onDecodeError() {
			listener.onDecodeError();
		}
	}

	/** A Bluetooth reader's link callbacks: connected, the reader is detected. */
	class LinkListener extends ReadListener {
		public void onConnected() {
			listener.onBluetoothBounded();
			listener.onDetected();
		}

		public void onConnectFailed() {
			listener.onDetectNoBlueTooth();
		}
	}
}
