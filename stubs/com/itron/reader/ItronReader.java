/*
 * Stand-in for the Itron card reader (audio F2F/FSK and Bluetooth); no device is driven. It finds
 * the reader when SimulatedCard.readerPresent says one is there, answers on the main looper through
 * its Listener as a reader would, and reads the card handed to SimulatedCard, or times out, is
 * cancelled or fails to decode as SimulatedCard.outcome says. Tracks travel as plain hex (track 2),
 * the random number comes back as sent, and a reader with a keypad hands over the card's PIN.
 */
package com.itron.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.itron.android.data.CommandType;
import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.protol.android.TransactionInfo;

import java.util.concurrent.atomic.AtomicInteger;

import standin.SimulatedCard;

public class ItronReader {
	/** The reader's key serial number. */
	public static final String KSN = "4954000000000001";

	public interface Listener {
		void onConnected();

		void onNoDevice();

		void onWaitingForCard();

		void onIccInserted();

		void onCardRead(String ksn, String encTracks, int track2Length, String random, String maskedPan,
				String expiryDate, String holderName, String icData, String pin);

		void onTimeout();

		void onCancelled();

		void onDecodeError();
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Logger logger = Logger.getInstance(ItronReader.class);
	private final boolean keypad;
	private final Listener listener;
	/** Counts reads and stops; an answer posted for an earlier one is dropped. */
	private final AtomicInteger read = new AtomicInteger();

	/** The stand-in has no audio line, so the command type is only taken. */
	public ItronReader(Context context, CommandType type, boolean keypad, Listener listener) {
		this.keypad = keypad;
		this.listener = listener;
	}

	public boolean isPresent() {
		return SimulatedCard.readerPresent;
	}

	/** Looks for the reader: on the headset jack when address is null, else over Bluetooth. */
	public void connect(String address) {
		logger.debug("connect " + address);
		post(read.get(), new Runnable() {
			public void run() {
				if (SimulatedCard.readerPresent) {
					listener.onConnected();
				} else {
					listener.onNoDevice();
				}
			}
		});
	}

	/** Waits for the card and reads it; the answer comes through the listener. */
	public void startRead(int cardStatus, byte[] random, String amount, byte[] orderId, int timeout,
			TransactionInfo info) {
		final String rnd = Util.BinToHex(random, 0, random.length);
		post(read.incrementAndGet(), new Runnable() {
			public void run() {
				listener.onWaitingForCard();
				SimulatedCard card = SimulatedCard.current();
				if (SimulatedCard.outcome != SimulatedCard.Outcome.READ) {
					fail();
					return;
				}
				if (card.isIC()) {
					listener.onIccInserted();
				}
				listener.onCardRead(KSN, card.encTracks(), card.track2().length(), rnd, card.maskedPan(),
						card.expiryDate, card.holderName, card.icData, keypad ? card.pin : null);
			}
		});
	}

	/**
	 * Reads the card while the caller waits and answers with its track 2 as hex; null when the read
	 * fails, which the listener then hears as it would from startRead.
	 */
	public String readNow(byte[] random, byte[] appendData, String amount) {
		if (SimulatedCard.outcome == SimulatedCard.Outcome.READ) {
			return SimulatedCard.current().encTracks();
		}
		post(read.incrementAndGet(), new Runnable() {
			public void run() {
				fail();
			}
		});
		return null;
	}

	/** Ends the read under way; nothing more is heard of it. */
	public void stop() {
		read.incrementAndGet();
	}

	/** Prints the receipt; the stand-in logs it. */
	public void print(String text) {
		logger.debug("print " + text);
	}

	private void fail() {
		switch (SimulatedCard.outcome) {
		case TIMEOUT:
			listener.onTimeout();
			break;
		case CANCEL:
			listener.onCancelled();
			break;
		default:
			listener.onDecodeError();
		}
	}

	private void post(final int id, final Runnable answer) {
		main.post(new Runnable() {
			public void run() {
				if (id == read.get()) {
					answer.run();
				}
			}
		});
	}
}
