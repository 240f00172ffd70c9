/*
 * What the stand-in card readers share, each vendor's stand-in holding one: the reader's answers
 * come later on the main looper in the order they were posted, and those not yet delivered when a
 * read ends are dropped; a read ends with SimulatedCard.current() (with its PIN when typed on the
 * reader's keypad) or as SimulatedCard.outcome says, through the read callbacks that every
 * stand-in reader's Listener extends. Tracks travel as plain hex: nothing is encrypted.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

public class SimulatedReader {

	/** How a reader reports a read. */
	public interface Listener {
		void onWaitingForCard();

		/** pin is null when it is not typed on the reader. */
		void onCardRead(String ksn, String encTracks, int track2Length, String random, String maskedPan,
				String expiryDate, String holderName, String icData, String pin);

		void onTimeout();

		void onCancelled();

		void onDecodeError();
	}

	/** How a Bluetooth reader also reports a connect. */
	public interface BluetoothListener extends Listener {
		void onConnected();

		void onConnectFailed();
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String ksn;
	private final Listener listener;
	/** Moves on at drop(), so that the answers posted before are not delivered. */
	private volatile int round;
	private boolean connected;

	public SimulatedReader(String ksn, Listener listener) {
		this.ksn = ksn;
		this.listener = listener;
	}

	/** Delivers the answer later on the main looper, unless drop() comes first. */
	public void post(final Runnable answer) {
		final int id = round;
		main.post(new Runnable() {
			public void run() {
				if (id == round) {
					answer.run();
				}
			}
		});
	}

	public synchronized void drop() {
		round++;
	}

	/** Connects a Bluetooth reader while SimulatedCard.readerPresent holds. */
	public void connect(final BluetoothListener to) {
		postPresence(new Runnable() {
			public void run() {
				connected = true;
				to.onConnected();
			}
		}, new Runnable() {
			public void run() {
				connected = false;
				to.onConnectFailed();
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	/** Ends the connection; the answers still to come are dropped. */
	public void disconnect() {
		drop();
		connected = false;
	}

	/** Posts present, or absent when SimulatedCard.readerPresent says no reader is there by then. */
	public void postPresence(final Runnable present, final Runnable absent) {
		post(new Runnable() {
			public void run() {
				(SimulatedCard.readerPresent ? present : absent).run();
			}
		});
	}

	public void postWaiting() {
		post(new Runnable() {
			public void run() {
				listener.onWaitingForCard();
			}
		});
	}

	/** Posts the end of a read (after onWaitingForCard when waiting); random comes back as given. */
	public void postRead(final boolean waiting, final String random, final boolean withPin) {
		post(new Runnable() {
			public void run() {
				if (waiting) {
					listener.onWaitingForCard();
				}
				if (!failed()) {
					read(random, withPin);
				}
			}
		});
	}

	/** Reports how the read fails as SimulatedCard.outcome says; false, reporting nothing, when it reads. */
	public boolean failed() {
		switch (SimulatedCard.outcome) {
		case TIMEOUT:
			listener.onTimeout();
			return true;
		case CANCEL:
			listener.onCancelled();
			return true;
		case DECODE_ERROR:
			listener.onDecodeError();
			return true;
		default:
			return false;
		}
	}

	/** Reports SimulatedCard.current() as read, with its PIN when withPin. */
	public void read(String random, boolean withPin) {
		SimulatedCard card = SimulatedCard.current();
		listener.onCardRead(ksn, card.encTracks(), card.track2().length(), random, card.maskedPan(), card.expiryDate,
				card.holderName, card.icData, withPin ? card.pin : null);
	}
}
