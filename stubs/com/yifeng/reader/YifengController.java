/*
 * Stand-in for the controller of the Yifeng Bluetooth card reader (keypad); no device is driven.
 * connect succeeds while SimulatedCard.readerPresent holds; a read asks for the card and yields
 * SimulatedCard.current() with the card's PIN as typed on the keypad, or ends as
 * SimulatedCard.outcome says. Nothing is encrypted: tracks are plain hex. Every answer comes later
 * on the main looper; cancel and disconnect drop the answers still to come.
 */
package com.yifeng.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.SimulatedCard;

public class YifengController {

	public interface Listener {
		void onConnected();

		void onConnectFailed();

		void onWaitingForCard();

		void onCardRead(String ksn, String encTracks, int track2Length, String random, String maskedPan,
				String expiryDate, String holderName, String icData, String pin);

		void onTimeout();

		void onCancelled();

		void onDecodeError();
	}

	private static final String KSN = "5946000000000001";

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Listener listener;
	private boolean connected;

	public YifengController(Context context, Listener listener) {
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

	/** Shows the amount, waits for the card, then for the PIN; random comes back with the card. */
	public void startRead(String amount, final byte[] random, byte[] orderId, int timeout) {
		main.post(new Runnable() {
			public void run() {
				listener.onWaitingForCard();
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
					listener.onCardRead(KSN, card.encTracks(), card.track2().length(), SimulatedCard.hex(random),
							card.maskedPan(), card.expiryDate, card.holderName, card.icData, card.pin);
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
