/*
 * Stand-in for the Xiangyuan audio-jack card reader's controller; no device is driven. The reader
 * counts as plugged in while SimulatedCard.readerPresent holds; a swipe asks for the card and yields
 * SimulatedCard.current(), or ends as SimulatedCard.outcome says. Nothing is encrypted: tracks are
 * plain hex. Every answer comes later on the main looper; stop drops the answers still to come.
 */
package com.xiangyuan.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.SimulatedCard;

public class XiangyuanController {

	public interface Listener {
		void onDetected(String ksn);

		void onNotDetected();

		void onWaitingForSwipe();

		void onSwiped(String ksn, String encTracks, int track2Length, String random, String maskedPan,
				String expiryDate, String holderName, String icData);

		void onTimeout();

		void onInterrupted();

		void onDecodeError();
	}

	private static final String KSN = "5859000000000001";

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Listener listener;

	public XiangyuanController(Context context, Listener listener) {
		this.listener = listener;
	}

	public boolean isPresent() {
		return SimulatedCard.readerPresent;
	}

	/** Asks the reader for its KSN; no answer means no reader. */
	public void detect() {
		main.post(new Runnable() {
			public void run() {
				if (SimulatedCard.readerPresent) {
					listener.onDetected(KSN);
				} else {
					listener.onNotDetected();
				}
			}
		});
	}

	/** Waits for a swipe for this order; random (hex) comes back with the card. */
	public void startSwipe(String orderId, final String random, String amount) {
		main.post(new Runnable() {
			public void run() {
				listener.onWaitingForSwipe();
				SimulatedCard card = SimulatedCard.current();
				switch (SimulatedCard.outcome) {
				case TIMEOUT:
					listener.onTimeout();
					break;
				case CANCEL:
					listener.onInterrupted();
					break;
				case DECODE_ERROR:
					listener.onDecodeError();
					break;
				default:
					listener.onSwiped(KSN, card.encTracks(), card.track2().length(), random, card.maskedPan(),
							card.expiryDate, card.holderName, card.icData);
				}
			}
		});
	}

	public void stop() {
		main.removeCallbacksAndMessages(null);
	}
}
