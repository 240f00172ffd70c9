/*
 * Stand-in for the BBPOS audio card reader's SDK controller; the reader is not rebuilt. It reports
 * a reader as plugged in while SimulatedCard.readerPresent holds (else onNoDeviceDetected),
 * answers getCSwiperKsn with the reader's KSN and startCSwiper with the card of SimulatedCard
 * swiped (its stripe, also for a chip card), or with the timeout, interruption or decode error that
 * SimulatedCard.outcome names. Callbacks arrive on the main looper; stop and delete drop those
 * not yet delivered.
 */
package com.bbpos.cswiper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Random;

import standin.SimulatedCard;

public class CSwiperController {

	public enum CSwiperControllerState {
		STATE_IDLE, STATE_BUSY
	}

	public enum DecodeResult {
		DECODE_SWIPE_FAIL
	}

	public enum PINKey {
	}

	public interface CSwiperStateChangedListener {
		void onEPBDetected();

		void onPinEntryDetected(PINKey key);

		void onWaitingForPinEntry();

		void onCardSwipeDetected();

		void onDecodeCompleted(HashMap<String, String> decodeData);

		void onDecodeError(DecodeResult result);

		void onWaitingForCardSwipe();

		void onDevicePlugged();

		void onDeviceUnplugged();

		void onError(int errorState, String message);

		void onInterrupted();

		void onNoDeviceDetected();

		void onTimeout();

		void onWaitingForDevice();

		void onGetKsnCompleted(String ksn);
	}

	private static final String KSN = "FFFF0000BB0000000001";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Random random = new Random();
	private final CSwiperStateChangedListener listener;
	private volatile CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;

	private CSwiperController(CSwiperStateChangedListener listener) {
		this.listener = listener;
	}

	public static CSwiperController createInstance(Context context, CSwiperStateChangedListener listener) {
		return new CSwiperController(listener);
	}

	public boolean isDevicePresent() {
		return SimulatedCard.readerPresent;
	}

	/** The simulated reader is not plugged in or out during a run, so there is no change to report. */
	public void setDetectDeviceChange(boolean detectDeviceChange) {
	}

	public CSwiperControllerState getCSwiperState() {
		return state;
	}

	public void getCSwiperKsn() {
		final boolean present = SimulatedCard.readerPresent;
		state = CSwiperControllerState.STATE_BUSY;
		handler.post(new Runnable() {
			public void run() {
				state = CSwiperControllerState.STATE_IDLE;
				if (present) {
					listener.onGetKsnCompleted(KSN);
				} else {
					listener.onNoDeviceDetected();
				}
			}
		});
	}

	/** Both arguments go to the reader's encryption, which the stand-in does not do. */
	public void startCSwiper(String amount, String transType) {
		if (!SimulatedCard.readerPresent) {
			handler.post(new Runnable() {
				public void run() {
					listener.onNoDeviceDetected();
				}
			});
			return;
		}
		final SimulatedCard card = SimulatedCard.current();
		final SimulatedCard.Outcome outcome = SimulatedCard.outcome;
		state = CSwiperControllerState.STATE_BUSY;
		handler.post(new Runnable() {
			public void run() {
				listener.onWaitingForCardSwipe();
			}
		});
		handler.post(new Runnable() {
			public void run() {
				state = CSwiperControllerState.STATE_IDLE;
				if (outcome == SimulatedCard.Outcome.TIMEOUT) {
					listener.onTimeout();
				} else if (outcome == SimulatedCard.Outcome.CANCEL) {
					listener.onInterrupted();
				} else if (outcome == SimulatedCard.Outcome.DECODE_ERROR) {
					listener.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
				} else {
					listener.onCardSwipeDetected();
					listener.onDecodeCompleted(decodeData(card));
				}
			}
		});
	}

	/** What the reader decodes from the swipe; tracks and MAC are plain stand-ins, not encrypted. */
	private HashMap<String, String> decodeData(SimulatedCard card) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("ksn", KSN);
		data.put("encTracks", card.encTracks());
		data.put("track1Length", "0");
		data.put("track2Length", String.valueOf(card.track2().length()));
		data.put("track3Length", "0");
		data.put("randomNumber", String.format("%016X", random.nextLong()));
		data.put("mac", String.format("%08X", card.encTracks().hashCode()));
		data.put("maskedPAN", card.maskedPan());
		data.put("expiryDate", card.expiryDate);
		data.put("cardholderName", card.holderName);
		// the whole message of the swipe: here the track-2 hex
		data.put("finalMessage", card.encTracks());
		return data;
	}

	public void stopCSwiper() {
		handler.removeCallbacksAndMessages(null);
		state = CSwiperControllerState.STATE_IDLE;
	}

	public void deleteCSwiper() {
		stopCSwiper();
	}
}
