package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.shangshuapay.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Drives the payment confirmation screen as a user would. */
public class ConfirmScreen {
	public final ActivityController<CommonPayConfirmActivity> controller;
	public final CommonPayConfirmActivity activity;

	private ConfirmScreen(PayInfo payInfo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPayConfirmActivity.class)
				.putExtra("payInfo", payInfo);
		controller = Robolectric.buildActivity(CommonPayConfirmActivity.class, intent).setup();
		activity = controller.get();
	}

	/** Opens the screen with the payment its caller built. */
	public static ConfirmScreen open(PayInfo payInfo) {
		return new ConfirmScreen(payInfo);
	}

	/** Plugs the audio reader into the headset jack (state 1) or pulls it out (0). */
	public void plugReader(int state) {
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
	}

	/** Destroys the screen, as the system does after finish(), and lets its posted release run. */
	public void close() {
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	public boolean waitForText(final String text) throws InterruptedException {
		return AppRun.waitFor(() -> AppRun.visibleTexts(activity).contains(text));
	}

	public void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Touches the field, which opens the popup keyboard, then presses the keys with these labels
	 * (turning to the digit, letter or symbol page and shifting as needed) and closes it.
	 */
	public void type(int fieldId, String text) {
		View field = activity.findViewById(fieldId);
		long now = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		View keyboard = ReflectionHelpers.getField(activity, "popView");
		for (char c : text.toCharArray()) {
			String label = String.valueOf(c);
			Button key = key(keyboard, label);
			for (int page : new int[] { R.id.btn_number, R.id.btn_character, R.id.btn_shift, R.id.btn_symbol }) {
				if (key == null && keyboard.findViewById(page) != null) {
					keyboard.findViewById(page).performClick();
					key = key(keyboard, label);
				}
			}
			key.performClick();
		}
		keyboard.findViewById(R.id.btn_keyboard_ok).performClick();
	}

	private static Button key(View view, String label) {
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button key = key(((ViewGroup) view).getChildAt(i), label);
				if (key != null) {
					return key;
				}
			}
		}
		return null;
	}
}
