/*
 * Stand-in for the Dspread reader SDK's controller (the audio reader); the reader itself is not
 * rebuilt. It reports the reader as plugged in per SimulatedCard.readerPresent and answers each
 * call through its Listener on the main looper: a trade waits for the amount, then asks for the
 * card and reads SimulatedCard.current(), or ends as SimulatedCard.outcome says. Only what the
 * adapter calls, plus the transaction types the app passes to setAmount.
 */
package com.dspread.xpos;

import standin.SimulatedCard;
import standin.SimulatedReader;

public class QPOSService {
	public enum TransactionType {
		GOODS, INQUIRY
	}

	/** What the reader reports. */
	public interface Listener extends SimulatedReader.Listener {
		void onKsn(String ksn);

		void onNoDevice();
	}

	static final String KSN = "D5F0000000000001";
	private final SimulatedReader reader;
	private final Listener listener;
	/** The random of the trade under way; null when none is. */
	private String random;

	public QPOSService(Listener listener) {
		reader = new SimulatedReader(KSN, listener);
		this.listener = listener;
	}

	public boolean isPresent() {
		return SimulatedCard.readerPresent;
	}

	public synchronized void getKsn() {
		reader.postPresence(() -> listener.onKsn(KSN), listener::onNoDevice);
	}

	/** Starts a trade; the reader waits for its amount. What an earlier one has not answered is dropped. */
	public synchronized void doTrade(String random) {
		reader.drop();
		this.random = random;
	}

	/** The amount of the trade under way: the reader asks for the card and reads it. */
	public synchronized void setAmount(String amount, String cashbackAmount, String currencyCode,
			TransactionType type) {
		if (random != null) {
			reader.postWaiting();
			reader.postRead(false, random, false);
		}
	}

	/** Ends the trade under way; what the reader has not yet answered is dropped. */
	public synchronized void cancelTrade() {
		reader.drop();
		random = null;
	}
}
