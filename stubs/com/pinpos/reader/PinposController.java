/*
 * Stand-in for the Pinpos Bluetooth card reader's controller; no device is driven. connect
 * succeeds while SimulatedCard.readerPresent holds, requestCard has the reader ask for the card,
 * and read yields SimulatedCard.current() (or ends as SimulatedCard.outcome says) with the card's
 * PIN when the reader has a keypad. Nothing is encrypted: tracks are plain hex, the PIN is as typed.
 * Every answer comes later on the main looper; cancel and disconnect drop the answers still to come.
 */
package com.pinpos.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.SimulatedCard;

public class PinposController {

	public interface Listener {
		void onConnected();

		void onConnectFailed();

		void onWaitingForCard();

		/** pin is null on a reader without a keypad. */
		void onCardRead(String ksn, String encTracks, int track2Length, String random, String maskedPan,
				String expiryDate, String holderName, String icData, String pin);

		void onTimeout();

		void onCancelled();

		void onDecodeError();
	}

	private static final String KSN = "5050000000000001";

	private final Handler main = new Handler(Looper.getMainLooper());
	private final boolean keypad;
	private final Listener listener;
	private boolean connected;

	public PinposController(Context context, boolean keypad, Listener listener) {
		this.keypad = keypad;
		this.listener = listener;
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect(String address) {
		main.post(new Runnable() {
			public void run() {
				connected = SimulatedCard.readerPresent;
				if (connected) {
					listener.onConnected();
				} else {
					listener.onConnectFailed();
				}
			}
		});
	}

	/** The reader shows the amount and asks for the card. */
	public void requestCard(String amount) {
		main.post(new Runnable() {
			public void run() {
				listener.onWaitingForCard();
			}
		});
	}

	/** Reads the card (and the PIN on a keypad); transLogNo comes back as the read's random. */
	public void read(String terminalTime, final String transLogNo, String orderId, int keyIndex, int timeout) {
		main.post(new Runnable() {
			public void run() {
				SimulatedCard card = SimulatedCard.current();
				switch (SimulatedCard.outcome) {
				case TIMEOUT:
					listener.onTimeout();
					break;
				case CANCEL:
					listener.onCancelled();
					break;
				case DECODE_ERROR:
					listener.onDecodeError();
					break;
				default:
					listener.onCardRead(KSN, card.encTracks(), card.track2().length(), transLogNo, card.maskedPan(),
							card.expiryDate, card.holderName, card.icData, keypad ? card.pin : null);
				}
			}
		});
	}

	public void cancel() {
		main.removeCallbacksAndMessages(null);
	}

	public void disconnect() {
		cancel();
		connected = false;
	}
}
