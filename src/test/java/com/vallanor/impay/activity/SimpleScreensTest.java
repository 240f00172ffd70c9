/*
 * Builds each fixed-content screen in Robolectric and reads its views directly, with no server.
 * The temp screen's title comes from its intent extra. The version screen has a version label and
 * a hidden tap count. The train notice's text is loaded into tv_protocol.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.train.TrainProtocolActivity;
import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The screens that show fixed content: temp, version and train notice. */
@RunWith(RobolectricTestRunner.class)
public class SimpleScreensTest {

	@Test
	public void tempScreenShowsTheTitleItIsGiven() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempActivity.class).putExtra("title", "临时页面");
		TempActivity activity = Robolectric.buildActivity(TempActivity.class, intent).setup().get();
		assertEquals("临时页面", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void versionScreenShowsTheVersionAndTheTagOnlyOnTheSeventhTap() {
		VersionActivity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();
		assertEquals("当前版本：3.5.7", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
		// Eight taps, each followed by idling so that any posted toast shows. The tag toast must
		// appear on tap 7 alone, not before it and not on the tap after it.
		for (int tap = 1; tap <= 8; tap++) {
			// Reset so each tap's toast is judged on its own.
			ShadowToast.reset();
			activity.findViewById(R.id.linearLayout1).performClick();
			ShadowLooper.idleMainLooper();
			boolean tagShown = activity.getString(R.string.git_tag_number).equals(ShadowToast.getTextOfLatestToast());
			assertEquals("tap " + tap, tap == 7, tagShown);
		}
	}

	@Test
	public void trainNoticeShowsTheRawTextWithPlainLineEnds() {
		TrainProtocolActivity activity = Robolectric.buildActivity(TrainProtocolActivity.class).setup().get();
		String text = ((TextView) activity.findViewById(R.id.tv_protocol)).getText().toString();
		// The notice begins with its heading and a blank line, and carriage returns must be gone
		// from the loaded text.
		assertTrue(text.startsWith("购票须知\n\n1. "));
		assertFalse(text.contains("\r"));
		assertEquals(activity.getString(R.string.title_train_protocol), AppRun.visibleTexts(activity).get(0));
	}
}
