/*
 * Stand-in for the Xiangyuan audio-jack card reader's controller; no device is driven. The reader
 * counts as plugged in while SimulatedCard.readerPresent holds; a swipe asks for the card and yields
 * SimulatedCard.current(), or ends as SimulatedCard.outcome says. Nothing is encrypted: tracks are
 * plain hex. Every answer comes later on the main looper; stop drops the answers still to come.
 */
package com.xiangyuan.reader;

import android.content.Context;

import standin.SimulatedCard;
import standin.SimulatedReader;

public class XiangyuanController {

	public interface Listener extends SimulatedReader.Listener {
		void onDetected(String ksn);

		void onNotDetected();
	}

	private static final String KSN = "5859000000000001";

	private final SimulatedReader reader;
	private final Listener listener;

	public XiangyuanController(Context context, Listener listener) {
		reader = new SimulatedReader(KSN, listener);
		this.listener = listener;
	}

	public boolean isPresent() {
		return SimulatedCard.readerPresent;
	}

	/** Asks the reader for its KSN; no answer means no reader. */
	public void detect() {
		reader.postPresence(new Runnable() {
			public void run() {
				listener.onDetected(KSN);
			}
		}, new Runnable() {
			public void run() {
				listener.onNotDetected();
			}
		});
	}

	/** Waits for a swipe for this order; random (hex) comes back with the card. */
	public void startSwipe(String orderId, String random, String amount) {
		reader.postRead(true, random, false);
	}

	public void stop() {
		reader.drop();
	}
}
