/*
 * Stand-in for the controller of the Newland readers (audio, Bluetooth with keypad, M13
 * Bluetooth); the readers are not rebuilt. It reports a reader as plugged in / connected per
 * SimulatedCard.readerPresent and answers each call through its Listener on the main looper: a
 * trade shows the amount and asks for the card, a read gives SimulatedCard.current() (with the
 * card's PIN when typed on the keypad), or ends as SimulatedCard.outcome says. Tracks travel as
 * plain hex and the PIN as plain text: nothing is encrypted.
 */
package com.newland.reader;

import standin.SimulatedCard;
import standin.SimulatedReader;

public class NewlandController {

	/** What the reader reports. */
	public interface Listener extends SimulatedReader.Listener {
		void onConnecting();

		void onConnected();

		void onNoDevice();

		void onKsn(String ksn);
	}

	static final String KSN = "4E4C000000000001";
	private final SimulatedReader reader;
	private final Listener listener;
	private boolean trading;

	public NewlandController(Listener listener) {
		reader = new SimulatedReader(KSN, listener);
		this.listener = listener;
	}

	public boolean isPresent() {
		return SimulatedCard.readerPresent;
	}

	/** Asks the plugged-in reader for its KSN. */
	public synchronized void readKsn() {
		reader.postPresence(() -> listener.onKsn(KSN), listener::onNoDevice);
	}

	/** Connects to the Bluetooth reader at this address. */
	public synchronized void connect(String address) {
		reader.post(listener::onConnecting);
		reader.postPresence(listener::onConnected, listener::onNoDevice);
	}

	/**
	 * Starts a trade: the reader shows the amount and asks for the card; what it has not yet
	 * answered before is dropped.
	 */
	public synchronized void startTrade(String amount) {
		reader.drop();
		trading = true;
		reader.postWaiting();
	}

	/** Reads the card of the trade under way, then the PIN on the keypad when withPin. */
	public synchronized void readCard(String random, boolean withPin) {
		if (trading) {
			reader.postRead(false, random, withPin);
		}
	}

	/** Ends the trade under way; what the reader has not yet answered is dropped. */
	public synchronized void stop() {
		reader.drop();
		trading = false;
	}
}
