/*
 * Attaches a custom on-screen keyboard to one EditText. The service registers itself as the
 * editor's focus, touch and text listener. A touch release shows the keyboard while the editor's
 * input type is briefly cleared. The chained setters forward the style and max length to the
 * keyboard, and an optional varargs flag picks whether the bottom layout shows, defaulting to
 * true.
 */
package com.vallanor.impay.customkeyboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.vallanor.impay.view.UICustomKeyBoard;

public class CustomKeyBoardService implements View.OnFocusChangeListener,
		View.OnTouchListener, TextWatcher {
	public UICustomKeyBoard customKeyBoard;
	EditText editText;
	private int strLength = 0;
	private boolean isShowBottomLayout = true;
	private long maxNumber = 0;
	private boolean isDIGITAL = false;
	private IKeyBoardListener keyBoardListener = null;
	Context context;

	/**
	 * Only the first varargs value is read, and any extra values are ignored.
	 */
	public CustomKeyBoardService(Context context, EditText editText,
			IKeyBoardListener keyBoardListener, boolean... isShowBottomLayout) {
		this.context = context;
		this.keyBoardListener = keyBoardListener;
		if (isShowBottomLayout.length == 0)
			this.isShowBottomLayout = true;
		else
			this.isShowBottomLayout = isShowBottomLayout[0];
		customKeyBoard = new UICustomKeyBoard(context);
		this.editText = editText;
		this.editText.setOnFocusChangeListener(this);
		this.editText.setOnTouchListener(this);
		this.editText.addTextChangedListener(this);
	}

	/**
	 * Behaves the same as the other constructor but keeps no listener.
	 */
	public CustomKeyBoardService(Context context, EditText editText,
			boolean... isShowBottomLayout) {
		this.context = context;
		this.keyBoardListener = null;
		if (isShowBottomLayout.length == 0)
			this.isShowBottomLayout = true;
		else
			this.isShowBottomLayout = isShowBottomLayout[0];
		customKeyBoard = new UICustomKeyBoard(context);
		this.editText = editText;
		this.editText.setOnFocusChangeListener(this);
		this.editText.setOnTouchListener(this);
		this.editText.addTextChangedListener(this);
	}

	public CustomKeyBoardService setShowType(
			UICustomKeyBoard.UIKeyBoardStyle... boardStyle) {
		// Reads boardStyle[0], so calling it with no arguments throws
		// ArrayIndexOutOfBoundsException. isDIGITAL is only ever set, never cleared.
		if (UICustomKeyBoard.UIKeyBoardStyle.DIGITAL.equals(boardStyle[0])) {
			isDIGITAL = true;
		}
		customKeyBoard.setShowType(boardStyle);
		return this;
	}

	/**
	 * The int is stored widened to long and is not passed to the keyboard.
	 */
	public CustomKeyBoardService setMaxNumber(int max) {
		maxNumber = max;
		return this;
	}

	/**
	 * Negative lengths clamp to 0, so -3 becomes 0 before it reaches the keyboard.
	 */
	public CustomKeyBoardService setEditLength(int length) {
		if (length < 0) {
			strLength = 0;
		} else {
			strLength = length;
		}
		customKeyBoard.setMaxLength(strLength);
		return this;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		// Only ACTION_UP is consumed; every other action returns false, so the editor handles it
		// normally.
		case MotionEvent.ACTION_UP:
			v.setFocusableInTouchMode(true);
			v.setFocusable(true);
			v.requestFocus();
			// If the keyboard is already up, nothing happens, but the release is still consumed.
			if (customKeyBoard.popup != null && customKeyBoard.popup.isShowing()
					&& customKeyBoard.isShowing) {
			} else {
				customKeyBoard.clearViews();
				customKeyBoard.isCapital = false;
				customKeyBoard.isShowing = true;
				// 暂时屏蔽系统输入法，弹出自定义键盘后恢复输入类型
				int inputback = ((EditText) v).getInputType();  
				((EditText) v).setInputType(0);
				customKeyBoard.showKeyboard(editText, this.isShowBottomLayout);
				((EditText) v).onTouchEvent(event);
				((EditText) v).setInputType(inputback); 
				// Moves the cursor to the end of the current text.
				String text = editText.getText().toString();
				editText.setSelection(text.length());

			}
			return true;
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		String text = editText.getText().toString();
		if (text.length() < strLength) {

		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public interface IKeyBoardListener {
		public void hasMoney(boolean flag);
	}

}
