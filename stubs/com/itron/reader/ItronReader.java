/*
 * Stand-in for the Itron card reader (audio F2F/FSK and Bluetooth); no device is driven. It finds
 * the reader when SimulatedCard.readerPresent says one is there, answers on the main looper through
 * its Listener as a reader would, and reads the card handed to SimulatedCard, or times out, is
 * cancelled or fails to decode as SimulatedCard.outcome says. Tracks travel as plain hex (track 2),
 * the random number comes back as sent, and a reader with a keypad hands over the card's PIN.
 */
package com.itron.reader;

import android.content.Context;

import com.itron.android.data.CommandType;
import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.protol.android.TransactionInfo;

import standin.SimulatedCard;
import standin.SimulatedReader;

public class ItronReader {
	/** The reader's key serial number. */
	public static final String KSN = "4954000000000001";

	public interface Listener extends SimulatedReader.Listener {
		void onConnected();

		void onNoDevice();

		void onIccInserted();
	}

	private final SimulatedReader reader;
	private final Logger logger = Logger.getInstance(ItronReader.class);
	private final boolean keypad;
	private final Listener listener;

	/** The stand-in has no audio line, so the command type is only taken. */
	public ItronReader(Context context, CommandType type, boolean keypad, Listener listener) {
		reader = new SimulatedReader(KSN, listener);
		this.keypad = keypad;
		this.listener = listener;
	}

	public boolean isPresent() {
		return SimulatedCard.readerPresent;
	}

	/** Looks for the reader: on the headset jack when address is null, else over Bluetooth. */
	public void connect(String address) {
		logger.debug("connect " + address);
		reader.postPresence(new Runnable() {
			public void run() {
				listener.onConnected();
			}
		}, new Runnable() {
			public void run() {
				listener.onNoDevice();
			}
		});
	}

	/** Waits for the card and reads it; the answer comes through the listener. An earlier read is dropped. */
	public void startRead(int cardStatus, byte[] random, String amount, byte[] orderId, int timeout,
			TransactionInfo info) {
		final String rnd = Util.BinToHex(random, 0, random.length);
		reader.drop();
		reader.post(new Runnable() {
			public void run() {
				listener.onWaitingForCard();
				if (!reader.failed()) {
					if (SimulatedCard.current().isIC()) {
						listener.onIccInserted();
					}
					reader.read(rnd, keypad);
				}
			}
		});
	}

	/**
	 * Reads the card while the caller waits and answers with its track 2 as hex; null when the read
	 * fails, which the listener then hears as it would from startRead (by default as a decode error).
	 */
	public String readNow(byte[] random, byte[] appendData, String amount) {
		if (SimulatedCard.outcome == SimulatedCard.Outcome.READ) {
			return SimulatedCard.current().encTracks();
		}
		reader.drop();
		reader.post(new Runnable() {
			public void run() {
				if (!reader.failed()) {
					listener.onDecodeError();
				}
			}
		});
		return null;
	}

	/** Ends the read under way; nothing more is heard of it. */
	public void stop() {
		reader.drop();
	}

	/** Prints the receipt; the stand-in logs it. */
	public void print(String text) {
		logger.debug("print " + text);
	}
}
