/*
 * Adapts the BBPOS CSwiperController to the app's CSwiperStateListener. Commands call the BBPOS
 * controller and then, in most methods, the CSwiperAdapter superclass, while the inner
 * CSwiperListener forwards the controller's events to the listener. state_step tracks detection:
 * it starts at 400, becomes 403 once a non-blank KSN arrives, and returns to 400 on release and on
 * a stop that finds the controller busy. While it is 400, timeouts and no-device events are
 * reported as onDetecteError, so a failed KSN read after connectCSwiper counts as a failed
 * detection rather than an ordinary timeout.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.bbpos.cswiper.CSwiperController;
import com.vallanor.impay.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CBbposSwiper extends CSwiperAdapter {

	private CSwiperController cSwiper;
	private CSwiperStateListener listener;
	/**
	 * 400 means no KSN has been read yet; 403 means one was.
	 */
	private int state_step = 400;

	public CBbposSwiper(Context ctx, CSwiperStateListener listener) {
		this.listener = listener;
		cSwiper = CSwiperController.createInstance(ctx, new CSwiperListener());
	}

	@Override
	public void connectCSwiper() {
		LogUtil.printInfo("connectCSwiper bbpos");
		// Detection starts with a KSN request, whose outcome arrives later through
		// onGetKsnCompleted, onTimeout, onNoDeviceDetected or onError.
		listener.onDetectStart();
		cSwiper.getCSwiperKsn();
		super.connectCSwiper();
	}

	@Override
	public String getKsn() {
		return null;
	}

	@Override
	public boolean isDevicePresent() {
		return cSwiper.isDevicePresent();
	}

	@Override
	public void startCSwiper(String amount, String transType) {
		cSwiper.startCSwiper(amount, transType);
		super.startCSwiper(amount, transType);
	}

	@Override
	public String startCSwiperEx(byte[] random, byte[] appenddata,
			String amount) {
		return null;
	}

	@Override
	public void stopCSwiper() {
		LogUtil.printInfo("enter stopCSwiper bbpos");
		try {
			// Stops, and resets state_step, only when the controller is not idle; an exception
			// here is printed and the superclass stop still runs.
			if (cSwiper != null
					&& cSwiper.getCSwiperState() != CSwiperController.CSwiperControllerState.STATE_IDLE) {
				LogUtil.printInfo("stopCSwiper bbpos");
				cSwiper.stopCSwiper();
				state_step = 400;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.stopCSwiper();
	}

	@Override
	public void releaseCSwiper() {
		LogUtil.printInfo("enter releaseCSwiper bbpos");
		if (cSwiper != null) {
			LogUtil.printInfo("releaseCSwiper bbpos");
			cSwiper.deleteCSwiper();
		}
		// Reset even when cSwiper is null, so a later connect starts from the undetected state.
		state_step = 400;
		super.releaseCSwiper();
	}

	@Override
	public void getKSN() {
		cSwiper.getCSwiperKsn();
	}

	@Override
	public void setDetectDeviceChange(boolean detectDeviceChange) {
		cSwiper.setDetectDeviceChange(detectDeviceChange);
		super.setDetectDeviceChange(detectDeviceChange);
	}

	class CSwiperListener implements CSwiperController.CSwiperStateChangedListener {
		@Override
		public void onEPBDetected() {
		}

		@Override
		public void onPinEntryDetected(CSwiperController.PINKey key) {
		}

		@Override
		public void onWaitingForPinEntry() {
		}

		@Override
		public void onCardSwipeDetected() {
			listener.onCardSwipeDetected();
		}

		@Override
		public void onDecodeCompleted(HashMap<String, String> decodeData) {
			String encTracks = "";
			String ksn = "";
			int track1Length = 0;
			int track2Length = 0;
			int track3Length = 0;
			String randomNumber = "";
			String mac = "";
			String maskedPAN = "";
			String expiryDate = "";
			String cardholderName = "";
			String finalMessage = "";
			String icData = "";
			// Copies the known keys out of the decode map, and absent keys keep "" or 0. Track
			// lengths go through Integer.parseInt, so a non-numeric value throws, and each is
			// taken only while still 0.
			for (Map.Entry<String, String> entry : decodeData
					.entrySet()) {
				if (entry.getKey().equals("encTracks")) {
					encTracks = entry.getValue();
				}
				if (entry.getKey().equals("ksn")) {
					ksn = entry.getValue();
				}
				if (entry.getKey().equals("track1Length")
						&& track1Length == 0) {
					track1Length = Integer.parseInt(entry.getValue());
				}
				if (entry.getKey().equals("track2Length")
						&& track2Length == 0) {
					track2Length = Integer.parseInt(entry.getValue());
				}
				if (entry.getKey().equals("track3Length")
						&& track3Length == 0) {
					track3Length = Integer.parseInt(entry.getValue());
				}
				if (entry.getKey().equals("randomNumber")) {
					randomNumber = entry.getValue();
				}
				if (entry.getKey().equals("mac")) {
					mac = entry.getValue();
				}
				if (entry.getKey().equals("maskedPAN")) {
					maskedPAN = entry.getValue();
				}
				if (entry.getKey().equals("expiryDate")) {
					expiryDate = entry.getValue();
				}
				if (entry.getKey().equals("cardholderName")) {
					cardholderName = entry.getValue();
				}
				if (entry.getKey().equals("finalMessage")) {
					finalMessage = entry.getValue();
				}
			}
			// icData stays "" because the loop sets none of it, and -1 and false are fixed
			// arguments.
			listener.onDecodeCompleted(finalMessage, ksn, encTracks,
					track1Length, track2Length, track3Length, randomNumber,
					maskedPAN, expiryDate, cardholderName, -1, mac,
					icData, false);
		}

		@Override
		public void onDecodeError(CSwiperController.DecodeResult result) {
			listener.onDecodeError();
		}

		@Override
		public void onWaitingForCardSwipe() {
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void onDevicePlugged() {
			listener.onDevicePlugged();
		}

		@Override
		public void onDeviceUnplugged() {
			listener.onDeviceUnplugged();
		}

		@Override
		public void onError(int errorState, String message) {
			// Error state -3 is reported as a detection failure whatever state_step holds, and
			// every other code goes to onError unchanged.
			if(errorState==-3){
				LogUtil.printInfo("bbpos detect error3");
				listener.onDetecteError();
			}else{
				listener.onError(errorState, message);
			}
		}

		@Override
		public void onInterrupted() {
			listener.onInterrupted();
		}

		@Override
		public void onNoDeviceDetected() {
			// At 400 the device has not yet answered a KSN request, so a missing device counts as
			// failed detection.
			if (state_step == 400) {
				LogUtil.printInfo("bbpos detect error4");
				listener.onDetecteError();
			} else {
				listener.onNoDeviceDetected();
			}
		}

		@Override
		public void onTimeout() {
			// 读取ksn超时
			LogUtil.printInfo("onTimeout bbpos");
			if (state_step == 400) {
				LogUtil.printInfo("bbpos detect error2");
				listener.onDetecteError();
			} else {
				listener.onTimeout();
			}
		}

		@Override
		public void onWaitingForDevice() {
			listener.onWaitingForDevice();
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			// StringUtils.isBlank treats null, empty and whitespace alike, and any of these fails
			// detection. Otherwise state_step moves to 403, so later timeouts are ordinary.
			if (!StringUtils.isBlank(ksn)) {
				LogUtil.printInfo("bbpos ksn=" + ksn);
				state_step = 403;
				listener.onDetected();
			} else {
				LogUtil.printInfo("bbpos detect error");
				listener.onDetecteError();
			}
		}
	}

	@Override
	public int getDeviceType() {
		// Returns the fixed code 8197 for this adapter.
		return 8197;
	}
}
