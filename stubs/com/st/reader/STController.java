/*
 * Stand-in for the controller of the ST Bluetooth card reader (keypad); no device is driven.
 * connect succeeds while SimulatedCard.readerPresent holds; a read asks for the card and yields
 * SimulatedCard.current() with the card's PIN as typed on the keypad, or ends as
 * SimulatedCard.outcome says. Nothing is encrypted: tracks are plain hex. Every answer comes later
 * on the main looper; cancel and disconnect drop the answers still to come.
 */
package com.st.reader;

import android.content.Context;

import standin.SimulatedCard;
import standin.SimulatedReader;

public class STController {

	public interface Listener extends SimulatedReader.BluetoothListener {
	}

	private final SimulatedReader reader;
	private final Listener listener;

	public STController(Context context, Listener listener) {
		this(context, "5354000000000001", listener);
	}

	/** For YifengController: the same reader under another KSN. */
	protected STController(Context context, String ksn, Listener listener) {
		reader = new SimulatedReader(ksn, listener);
		this.listener = listener;
	}

	public boolean isConnected() {
		return reader.isConnected();
	}

	public void connect(String address) {
		reader.connect(listener);
	}

	/** Shows the amount, waits for the card, then for the PIN; random comes back with the card. */
	public void startRead(String amount, byte[] random, byte[] orderId, int timeout) {
		reader.postRead(true, SimulatedCard.hex(random), true);
	}

	public void cancel() {
		reader.drop();
	}

	public void disconnect() {
		reader.disconnect();
	}
}
