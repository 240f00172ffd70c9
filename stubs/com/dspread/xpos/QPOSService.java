/*
 * Stand-in for the Dspread reader SDK's controller (the audio reader); the reader itself is not
 * rebuilt. It reports the reader as plugged in per SimulatedCard.readerPresent and answers each
 * call through its Listener on the main looper: a trade waits for the amount, then asks for the
 * card and reads SimulatedCard.current(), or ends as SimulatedCard.outcome says. Only what the
 * adapter calls, plus the transaction types the app passes to setAmount.
 */
package com.dspread.xpos;

import android.os.Handler;
import android.os.Looper;

import standin.SimulatedCard;

public class QPOSService {
	public enum TransactionType {
		GOODS, INQUIRY
	}

	/** What the reader reports. */
	public interface Listener {
		void onKsn(String ksn);

		void onNoDevice();

		void onWaitingForCard();

		void onCardRead(String ksn, String randomNumber, String encTracks, int track2Length, String maskedPan,
				String expiryDate, String holderName, String icData);

		void onTimeout();

		void onCancelled();

		void onDecodeError();
	}

	static final String KSN = "D5F0000000000001";
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Listener listener;
	/** Moves on when a trade starts or is cancelled, so answers of an ended one are dropped. */
	private volatile int trade;
	/** The random of the trade under way; null when none is. */
	private String random;

	public QPOSService(Listener listener) {
		this.listener = listener;
	}

	public boolean isPresent() {
		return SimulatedCard.readerPresent;
	}

	public synchronized void getKsn() {
		post(() -> {
			if (SimulatedCard.readerPresent) {
				listener.onKsn(KSN);
			} else {
				listener.onNoDevice();
			}
		});
	}

	/** Starts a trade; the reader waits for its amount. */
	public synchronized void doTrade(String random) {
		trade++;
		this.random = random;
	}

	/** The amount of the trade under way: the reader asks for the card and reads it. */
	public synchronized void setAmount(String amount, String cashbackAmount, String currencyCode,
			TransactionType type) {
		if (random == null) {
			return;
		}
		String rnd = random;
		post(listener::onWaitingForCard);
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
				listener.onCardRead(KSN, rnd, card.encTracks(), card.track2().length(), card.maskedPan(),
						card.expiryDate, card.holderName, card.icData);
			}
		});
	}

	/** Ends the trade under way; what the reader has not yet answered is dropped. */
	public synchronized void cancelTrade() {
		trade++;
		random = null;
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
