/*
 * Stand-in for the controller of the Newland readers (audio, Bluetooth with keypad, M13
 * Bluetooth); the readers are not rebuilt. It reports a reader as plugged in / connected per
 * SimulatedCard.readerPresent and answers each call through its Listener on the main looper: a
 * trade shows the amount and asks for the card, a read gives SimulatedCard.current() (with the
 * card's PIN when typed on the keypad), or ends as SimulatedCard.outcome says. Tracks travel as
 * plain hex and the PIN as plain text: nothing is encrypted.
 */
package com.newland.reader;

import android.os.Handler;
import android.os.Looper;

import standin.SimulatedCard;

public class NewlandController {

	/** What the reader reports. */
	public interface Listener {
		void onConnecting();

		void onConnected();

		void onNoDevice();

		void onKsn(String ksn);

		void onWaitingForCard();

		void onCardRead(String ksn, String randomNumber, String encTracks, int track2Length, String maskedPan,
				String expiryDate, String holderName, String icData, String pin);

		void onTimeout();

		void onCancelled();

		void onDecodeError();
	}

	static final String KSN = "4E4C000000000001";
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Listener listener;
	/** Moves on when a trade starts or stops, so answers of an ended one are dropped. */
	private volatile int trade;
	private boolean trading;

	public NewlandController(Listener listener) {
		this.listener = listener;
	}

	public boolean isPresent() {
		return SimulatedCard.readerPresent;
	}

	/** Asks the plugged-in reader for its KSN. */
	public synchronized void readKsn() {
		post(() -> {
			if (SimulatedCard.readerPresent) {
				listener.onKsn(KSN);
			} else {
				listener.onNoDevice();
			}
		});
	}

	/** Connects to the Bluetooth reader at this address. */
	public synchronized void connect(String address) {
		post(listener::onConnecting);
		post(() -> {
			if (SimulatedCard.readerPresent) {
				listener.onConnected();
			} else {
				listener.onNoDevice();
			}
		});
	}

	/** Starts a trade: the reader shows the amount and asks for the card. */
	public synchronized void startTrade(String amount) {
		trade++;
		trading = true;
		post(listener::onWaitingForCard);
	}

	/** Reads the card of the trade under way, then the PIN on the keypad when withPin. */
	public synchronized void readCard(String random, boolean withPin) {
		if (!trading) {
			return;
		}
		post(() -> {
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
				listener.onCardRead(KSN, random, card.encTracks(), card.track2().length(), card.maskedPan(),
						card.expiryDate, card.holderName, card.icData, withPin ? card.pin : null);
			}
		});
	}

	/** Ends the trade under way; what the reader has not yet answered is dropped. */
	public synchronized void stop() {
		trade++;
		trading = false;
	}

	private void post(Runnable answer) {
		int id = trade;
		main.post(() -> {
			if (id == trade) {
				answer.run();
			}
		});
	}
}
