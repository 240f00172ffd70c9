package com.vallanor.impay.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vallanor.impay.ui.shangshuapay.R;

import java.util.Arrays;

/**
 * The popup keyboard CustomKeyBoardService opens for an EditText. It offers the styles given to
 * setShowType (all three unless set), opening on the first; with the bottom layout hidden, the row
 * of style tabs and "完成" is left out. A key types its label into the field while the text is
 * shorter than the length set by setMaxLength (0: no limit); "清除" empties the field, "大小写"
 * switches the letters, "完成" closes the keyboard.
 */
public class UICustomKeyBoard implements View.OnClickListener {

	public enum UIKeyBoardStyle {
		DIGITAL, CHARACTER, SYMBOL
	}

	public PopupWindow popup;
	public boolean isShowing = false;
	public boolean isCapital = false;
	private Context context;
	private EditText editText;
	private LinearLayout container;
	private UIKeyBoardStyle[] showTypes = UIKeyBoardStyle.values();
	private int maxLength = 0;

	public UICustomKeyBoard(Context context) {
		this.context = context;
	}

	public void setShowType(UIKeyBoardStyle... boardStyle) {
		showTypes = boardStyle;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void showKeyboard(EditText editText, boolean isShowBottomLayout) {
		this.editText = editText;
		View popView = LayoutInflater.from(context).inflate(R.layout.popwindow_keyboard, null);
		container = (LinearLayout) popView.findViewById(R.id.llkeyboard);
		int[] tabs = { R.id.btn_number, R.id.btn_character, R.id.btn_symbol };
		for (int i = 0; i < tabs.length; i++) {
			View tab = popView.findViewById(tabs[i]);
			tab.setVisibility(Arrays.asList(showTypes).contains(UIKeyBoardStyle.values()[i]) ? View.VISIBLE : View.GONE);
			tab.setOnClickListener(this);
		}
		popView.findViewById(R.id.btn_keyboard_ok).setOnClickListener(this);
		((View) popView.findViewById(R.id.btn_number).getParent())
				.setVisibility(isShowBottomLayout ? View.VISIBLE : View.GONE);
		popup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(editText.getRootView(), Gravity.BOTTOM, 0, 0);
		switchView(showTypes[0]);
	}

	private void switchView(UIKeyBoardStyle style) {
		int layout = R.layout.keyboard_digitals;
		if (style == UIKeyBoardStyle.CHARACTER) {
			layout = isCapital ? R.layout.keyboard_character_capital : R.layout.keyboard_character;
		} else if (style == UIKeyBoardStyle.SYMBOL) {
			layout = R.layout.keyboard_symbol;
		}
		container.removeAllViews();
		View keys = LayoutInflater.from(context).inflate(layout, container, false);
		listen(keys);
		container.addView(keys);
	}

	private void listen(View view) {
		if (view instanceof Button) {
			view.setOnClickListener(this);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				listen(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_number) {
			switchView(UIKeyBoardStyle.DIGITAL);
		} else if (id == R.id.btn_character) {
			switchView(UIKeyBoardStyle.CHARACTER);
		} else if (id == R.id.btn_symbol) {
			switchView(UIKeyBoardStyle.SYMBOL);
		} else if (id == R.id.btn_keyboard_ok) {
			isShowing = false;
			clearViews();
		} else if (id == R.id.btn_clear) {
			editText.setText("");
		} else if (id == R.id.btn_shift) {
			isCapital = !isCapital;
			switchView(UIKeyBoardStyle.CHARACTER);
		} else {
			String text = editText.getText().toString();
			if (maxLength == 0 || text.length() < maxLength) {
				text = text + ((Button) v).getText();
				editText.setText(text);
				editText.setSelection(text.length());
			}
		}
	}

	/** Closes the popup and drops its views; showKeyboard builds them again. */
	public void clearViews() {
		if (container != null) {
			container.removeAllViews();
		}
		container = null;
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		popup = null;
	}
}
