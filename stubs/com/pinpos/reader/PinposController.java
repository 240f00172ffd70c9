/*
 * Stand-in for the Pinpos Bluetooth card reader's controller; no device is driven. connect
 * succeeds while SimulatedCard.readerPresent holds, requestCard has the reader ask for the card,
 * and read yields SimulatedCard.current() (or ends as SimulatedCard.outcome says) with the card's
 * PIN when the reader has a keypad. Nothing is encrypted: tracks are plain hex, the PIN is as typed.
 * Every answer comes later on the main looper; cancel and disconnect drop the answers still to come.
 */
package com.pinpos.reader;

import android.content.Context;

import standin.SimulatedReader;

public class PinposController {

	public interface Listener extends SimulatedReader.BluetoothListener {
	}

	private final SimulatedReader reader;
	private final boolean keypad;
	private final Listener listener;

	public PinposController(Context context, boolean keypad, Listener listener) {
		reader = new SimulatedReader("5050000000000001", listener);
		this.keypad = keypad;
		this.listener = listener;
	}

	public boolean isConnected() {
		return reader.isConnected();
	}

	public void connect(String address) {
		reader.connect(listener);
	}

	/** The reader shows the amount and asks for the card. */
	public void requestCard(String amount) {
		reader.postWaiting();
	}

	/** Reads the card (and the PIN on a keypad); transLogNo comes back as the read's random. */
	public void read(String terminalTime, String transLogNo, String orderId, int keyIndex, int timeout) {
		reader.postRead(false, transLogNo, keypad);
	}

	public void cancel() {
		reader.drop();
	}

	public void disconnect() {
		reader.disconnect();
	}
}
