/*
 * Stand-in for the Bluetooth card reader's SDK controller (a reader with a PIN keypad); the reader
 * is not rebuilt. connectBluetoothDevice bonds with the reader while SimulatedCard.readerPresent
 * holds (onBluetoothBounding, then onBluetoothBounded), else reports onDetectNoBlueTooth, as every
 * later call does until it is bonded again. Bonded, it answers getCSwiperKsn with the reader's KSN
 * and startCSwiper with the card of SimulatedCard (stripe or chip data) and its PIN as a clear
 * ISO format-0 PIN block, or with the timeout, cancel or decode error that SimulatedCard.outcome
 * names. Callbacks arrive on the main looper; stopCSwiper drops those not yet delivered.
 */
package com.dynamicode.p27.lib.jifu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.SimulatedCard;

public class CDcSwiperController {

	private static final String KSN = "FFFF0000DC0000000001";
	private static final String SERIAL = "DC27000001";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CSwiperStateChangedListener listener;
	private volatile boolean bonded;

	public CDcSwiperController(Context context, CSwiperStateChangedListener listener) {
		this.listener = listener;
	}

	public boolean isDevicePresent() {
		return bonded && SimulatedCard.readerPresent;
	}

	/** Any address reaches the simulated reader. */
	public void connectBluetoothDevice(int timeout, String address) {
		bonded = SimulatedCard.readerPresent;
		if (!bonded) {
			noReader();
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onBluetoothBounding();
			}
		});
		handler.post(new Runnable() {
			public void run() {
				listener.onBluetoothBounded();
			}
		});
	}

	public void getCSwiperKsn() {
		if (!isDevicePresent()) {
			noReader();
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onGetKsnCompleted(KSN);
			}
		});
	}

	/** The reader shows the amount on its screen; the stand-in has none. */
	public void setAmount(String amount, String cashBackAmount, String currencyCode, CTransType transType) {
	}

	public void startCSwiper(int mode, byte[] random, byte[] orderId, int timeout) {
		if (!isDevicePresent()) {
			noReader();
			return;
		}
		final SimulatedCard card = SimulatedCard.current();
		final SimulatedCard.Outcome outcome = SimulatedCard.outcome;
		final String randomNumber = SimulatedCard.hex(random);
		handler.post(new Runnable() {
			public void run() {
				listener.onWaitingForCardSwipe();
			}
		});
		handler.post(new Runnable() {
			public void run() {
				if (outcome == SimulatedCard.Outcome.TIMEOUT) {
					listener.onTimeout();
				} else if (outcome == SimulatedCard.Outcome.CANCEL) {
					listener.onTradeCancel();
				} else if (outcome == SimulatedCard.Outcome.DECODE_ERROR) {
					listener.onDecodeError();
				} else {
					listener.onDecodeCompleted("", KSN, card.encTracks(), 0, card.track2().length(), 0, randomNumber,
							card.maskedPan(), card.expiryDate, card.holderName, "", SERIAL,
							card.isIC() ? card.icData : "", card.isIC(), card.pinBlock());
				}
			}
		});
	}

	/** The issuer's answer for the chip; the simulated chip takes it without a reply. */
	public void sendOnlineProcessResult(String result) {
	}

	public void stopCSwiper() {
		handler.removeCallbacksAndMessages(null);
	}

	public void disconnectBT() {
		bonded = false;
	}

	private void noReader() {
		handler.post(new Runnable() {
			public void run() {
				listener.onDetectNoBlueTooth();
			}
		});
	}
}
