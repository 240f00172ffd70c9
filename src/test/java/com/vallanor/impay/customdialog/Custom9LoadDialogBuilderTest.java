/*
 * Checks the shared loading dialog: one instance per context, the message it shows, and how its
 * close icon behaves when the dialog can or cannot be cancelled. Dismissal runs through an exit
 * effect, so the main looper is advanced before the dialog is checked as closed.
 */
package com.vallanor.impay.customdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The loading dialog that every request shows. */
@RunWith(RobolectricTestRunner.class)
public class Custom9LoadDialogBuilderTest {

	/**
	 * A fresh activity is a fresh context, which must yield a fresh dialog from getInstance.
	 */
	private static Activity newActivity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void oneDialogIsSharedPerContext() {
		Activity first = newActivity();
		Custom9LoadDialogBuilder dialog = Custom9LoadDialogBuilder.getInstance(first);
		assertSame(dialog, Custom9LoadDialogBuilder.getInstance(first));
		assertNotSame(dialog, Custom9LoadDialogBuilder.getInstance(newActivity()));
	}

	@Test
	public void showsTheMessageAndTheCloseIconDismissesACancelableDialogAfterItsExitEffect() {
		Custom9LoadDialogBuilder dialog = Custom9LoadDialogBuilder.getInstance(newActivity());
		dialog.setLoadMessage("正在查询").isCancelable(true);
		dialog.show();
		// Work posted by show runs only when the main looper idles, so the text is read after
		// that.
		ShadowLooper.idleMainLooper();
		assertEquals("正在查询", ((TextView) dialog.findViewById(R.id.load_dialog_tv_load_string)).getText().toString());
		dialog.findViewById(R.id.load_dialog_img_delete).performClick();
		// The click starts the exit effect; the dialog closes only once the looper runs two more
		// seconds.
		assertTrue("still showing during the exit effect", dialog.isShowing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aDialogThatCannotBeCancelledHidesTheCloseIconAndStays() {
		Custom9LoadDialogBuilder dialog = Custom9LoadDialogBuilder.getInstance(newActivity());
		dialog.isCancelable(false);
		dialog.show();
		View close = dialog.findViewById(R.id.load_dialog_img_delete);
		// When the dialog cannot be cancelled, the close icon is INVISIBLE, keeping its space, and
		// clicking it does not dismiss the dialog.
		assertEquals(View.INVISIBLE, close.getVisibility());
		close.performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(dialog.isShowing());
		dialog.setShowDeleteIcon(false);
		// Hiding the icon explicitly makes it GONE instead.
		assertEquals(View.GONE, close.getVisibility());
	}
}
