/*
 * Drives SwiperSettingActivity through its layout tree. rootLayout's children are reader rows,
 * each a ViewGroup whose first child holds the tiles, and its last child is the auto-selection
 * row. tiles, tile, marked, autoTile and autoMarkShown all walk that structure, so a layout change
 * breaks each of them. A tap writes the choice to shared preferences, and reopening the screen
 * shows the choice read back.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The swiper choice screen: one row per reader, one tile per icon, and the auto selection row. */
@RunWith(RobolectricTestRunner.class)
public class SwiperSettingActivityTest {

	@Test
	public void aTappedTileIsTheChosenReaderUntilAutoSelectionIsTapped() {
		SwiperSettingActivity activity = open();
		List<String> texts = AppRun.visibleTexts(activity);
		// The reader heading comes before its tiles' labels.
		assertEquals(Arrays.asList("音频刷卡器 AU1", "AU1-1", "AU1-2", "音频刷卡器 AU2"), texts.subList(0, 4));
		assertEquals("自动选择", texts.get(texts.size() - 1));
		// 40 texts in all; the auto row's label comes last.
		assertEquals(18 + 21 + 1, texts.size());
		// With fresh preferences no tile is marked and auto selection is shown as on.
		assertEquals(Collections.emptyList(), marked(activity));
		assertTrue(autoMarkShown(activity));

		tile(activity, "AU3-1").performClick();
		assertEquals(Arrays.asList("AU3-1"), marked(activity));
		// A second tap moves the mark rather than adding one, and switches the auto mark off.
		tile(activity, "MP2-2").performClick();
		assertEquals(Arrays.asList("MP2-2"), marked(activity));
		assertFalse(autoMarkShown(activity));
		SharedPreferences settings = AppRun.settings();
		// The tapped tile's index, type and position are stored, auto detection is turned off, and
		// MP2-2 sets the Bluetooth flag.
		assertEquals(10, settings.getInt("indexs", -1));
		assertEquals(8209, settings.getInt("device_type", -1));
		assertEquals(10, settings.getInt("swiper_pos", -1));
		assertFalse(settings.getBoolean("SP_SWIPER_AUTO_DETECT", true));
		assertTrue(settings.getBoolean("isBlueToothSwiper", false));

		// A fresh screen reads the same preferences, so the mark survives.
		activity = open();
		assertEquals(Arrays.asList("MP2-2"), marked(activity));
		assertFalse(autoMarkShown(activity));
		// The auto row reacts to a tap on its image view.
		autoTile(activity).findViewById(R.id.img).performClick();
		assertEquals(Collections.emptyList(), marked(activity));
		assertTrue(autoMarkShown(activity));
		// Choosing auto turns detection back on and clears the Bluetooth flag.
		assertTrue(settings.getBoolean("SP_SWIPER_AUTO_DETECT", false));
		assertFalse(settings.getBoolean("isBlueToothSwiper", true));
	}

	@Test
	public void anAudioTileClearsTheBluetoothFlagAndASavedIndexOfAnotherTypeMarksNothing() {
		SwiperSettingActivity activity = open();
		// A BZ tile sets the Bluetooth flag; an audio tile then clears it.
		tile(activity, "BZ-1").performClick();
		assertTrue(AppRun.settings().getBoolean("isBlueToothSwiper", false));
		tile(activity, "AU1-2").performClick();
		assertFalse(AppRun.settings().getBoolean("isBlueToothSwiper", true));

		// tile 1 is an AU1 tile, not one of the BZ reader
		AppRun.settings().edit().putInt("device_type", 8214).commit();
		// Only index and type together mark a tile; a type that does not match the saved index
		// marks nothing.
		assertEquals(Collections.emptyList(), marked(open()));
	}

	private static SwiperSettingActivity open() {
		return Robolectric.buildActivity(SwiperSettingActivity.class).setup().get();
	}

	private static ViewGroup rootLayout(SwiperSettingActivity activity) {
		return (ViewGroup) activity.findViewById(R.id.rootLayout);
	}

	/** The reader tiles, in screen order (each carries its index as tag). */
	private static List<View> tiles(SwiperSettingActivity activity) {
		List<View> tiles = new ArrayList<View>();
		ViewGroup root = rootLayout(activity);
		// Stops before the last child, the auto row, and skips children that are not ViewGroups.
		for (int i = 0; i < root.getChildCount() - 1; i++) {
			if (root.getChildAt(i) instanceof ViewGroup) {
				// The tiles sit inside the row's first child, not directly in the row.
				ViewGroup row = (ViewGroup) ((ViewGroup) root.getChildAt(i)).getChildAt(0);
				for (int j = 0; j < row.getChildCount(); j++) {
					tiles.add(row.getChildAt(j));
				}
			}
		}
		return tiles;
	}

	private static View tile(SwiperSettingActivity activity, String label) {
		for (View tile : tiles(activity)) {
			if (label.equals(((TextView) tile.findViewById(R.id.txt)).getText().toString())) {
				return tile;
			}
		}
		// An unknown label fails the test and names the label.
		throw new AssertionError("no tile " + label);
	}

	private static List<String> marked(SwiperSettingActivity activity) {
		List<String> labels = new ArrayList<String>();
		for (View tile : tiles(activity)) {
			// A tile counts as marked only while its rl_checked overlay is VISIBLE.
			if (tile.findViewById(R.id.rl_checked).getVisibility() == View.VISIBLE) {
				labels.add(((TextView) tile.findViewById(R.id.txt)).getText().toString());
			}
		}
		return labels;
	}

	private static View autoTile(SwiperSettingActivity activity) {
		ViewGroup root = rootLayout(activity);
		// The auto row's first child is the tile that holds img and swipe_item_check.
		return ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
	}

	private static boolean autoMarkShown(SwiperSettingActivity activity) {
		return autoTile(activity).findViewById(R.id.swipe_item_check).getVisibility() == View.VISIBLE;
	}
}
