/*
 * Puts an EditText on a screen, opens the custom keyboard popup by touching the field, and presses
 * its keys by label. A touch opens the popup, keys append to the field up to the set length, and
 * "完成" closes the popup so that the next touch builds a new one. The keyboard style and the
 * constructor flag decide which tabs and bottom row show.
 */
package com.vallanor.impay.customkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vallanor.impay.activity.TempActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.view.UICustomKeyBoard.UIKeyBoardStyle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The custom keyboard on an EditText of a screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomKeyBoardServiceTest {
	private TempActivity activity;
	private EditText field;

	@Before
	public void host() {
		activity = Robolectric.buildActivity(TempActivity.class).setup().get();
		// The field is added to the layout that holds the title, so it is attached to the window
		// and can receive touches.
		field = new EditText(activity);
		((LinearLayout) activity.findViewById(R.id.tv_title).getParent().getParent()).addView(field);
	}

	private void touch() {
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at (0, 0), with the same down and event time, is the touch that opens
		// the keyboard.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Searches depth first for a shown Button whose text equals the label and returns the first
	 * one in child order. It returns null when there is none, so type then fails on that label.
	 */
	private static Button key(View view, String label) {
		if (view instanceof Button && view.isShown() && label.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button key = key(((ViewGroup) view).getChildAt(i), label);
			if (key != null) {
				return key;
			}
		}
		return null;
	}

	private void type(CustomKeyBoardService service, String... labels) {
		for (String label : labels) {
			// The popup is looked up again for each key because closing and reopening replaces it.
			key(service.customKeyBoard.popup.getContentView(), label).performClick();
		}
	}

	@Test
	public void touchingOpensTheDigitKeyboardOnceAndKeysTypeUpToTheLength() {
		CustomKeyBoardService service = new CustomKeyBoardService(activity, field)
				.setShowType(UIKeyBoardStyle.DIGITAL).setEditLength(4);
		touch();
		PopupWindow popup = service.customKeyBoard.popup;
		assertTrue(popup.isShowing());
		touch();
		// A second touch while the keyboard is open keeps the same popup instead of opening
		// another.
		assertSame(popup, service.customKeyBoard.popup);
		// The length is 4, so the fifth digit is dropped: "12345" leaves "1234".
		type(service, "1", "2", "3", "4", "5");
		assertEquals("1234", field.getText().toString());
		View keyboard = popup.getContentView();
		// The digital style hides both the letter tab and the symbol tab.
		assertEquals(View.GONE, keyboard.findViewById(R.id.btn_character).getVisibility());
		assertEquals(View.GONE, keyboard.findViewById(R.id.btn_symbol).getVisibility());
	}

	@Test
	public void clearingFreesTheLengthDoneClosesForANewOpeningAndANegativeLengthIsFree() {
		CustomKeyBoardService service = new CustomKeyBoardService(activity, field).setEditLength(2);
		touch();
		// "ABC" switches to letters and "大小写" toggles case, so "a" then "B" give "aB" and reach
		// the length of 2.
		type(service, "ABC", "a", "大小写", "B");
		assertEquals("aB", field.getText().toString());
		// "C" is refused at the length, "清除" clears the field, and "符号" switches to symbols before
		// "#" is typed.
		type(service, "C", "清除", "符号", "#");
		assertEquals("#", field.getText().toString());
		PopupWindow popup = service.customKeyBoard.popup;
		type(service, "完成");
		assertFalse(popup.isShowing());
		touch();
		// After "完成" closes the keyboard, the next touch builds a new popup.
		assertNotSame(popup, service.customKeyBoard.popup);
		assertTrue(service.customKeyBoard.popup.isShowing());

		// A length of -1 sets no limit, and keys append to the "#" already in the field, giving
		// "#123".
		service = new CustomKeyBoardService(activity, field, false).setEditLength(-1);
		touch();
		type(service, "1", "2", "3");
		assertEquals("#123", field.getText().toString());
		// The ok button's parent is the bottom row, which the false flag hides.
		View tabs = (View) service.customKeyBoard.popup.getContentView().findViewById(R.id.btn_keyboard_ok).getParent();
		assertEquals("no bottom layout", View.GONE, tabs.getVisibility());
	}
}
