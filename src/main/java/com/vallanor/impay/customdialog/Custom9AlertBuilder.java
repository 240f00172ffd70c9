package com.vallanor.impay.customdialog;

import android.content.Context;

import com.vallanor.impay.ui.shangshuapay.R;

/**
 * The dialog of the scheme screens. Its one style, the loading dialog, is Custom9LoadDialogBuilder's;
 * each getInstance builds a new one.
 */
public class Custom9AlertBuilder extends Custom9LoadDialogBuilder {

	public enum AlertStyle {
		LOADDIALOG
	}

	private Custom9AlertBuilder(Context context) {
		super(context, R.style.dialog_untran);
	}

	public static Custom9AlertBuilder getInstance(Context context) {
		return new Custom9AlertBuilder(context);
	}

	/** LOADDIALOG is the only style: nothing to switch. */
	public Custom9AlertBuilder setAlertStyle(AlertStyle style) {
		return this;
	}

	/** The effect the dialog comes in with. */
	public Custom9AlertBuilder setEffect(Effectstype type) {
		setStartAnim(type);
		return this;
	}
}
