/*
 * Checks under Robolectric that DateAdapter splits a list of drawable names into pages of at most
 * nine icons and resolves each name to its drawable. It also checks that GalleryAdapter decodes
 * picture paths into image views, falls back to the default picture when a path can't be read, and
 * draws the selected item wider.
 */
package com.vallanor.impay.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The icon pages of DateAdapter and the picture gallery of GalleryAdapter. */
@RunWith(RobolectricTestRunner.class)
public class DateAndGalleryAdapterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void dateAdapterShowsNineIconsAPageByDrawableName() {
		List<String> names = new ArrayList<String>();
		// Twenty names at nine a page: pages 0 and 1 are full, and page 2 holds the remaining 20 -
		// 18 = 2.
		for (int i = 0; i < 20; i++) {
			names.add("user_default_pic");
		}
		assertEquals(9, new DateAdapter(context, names, 0).getCount());
		assertEquals(9, new DateAdapter(context, names, 1).getCount());
		assertEquals(2, new DateAdapter(context, names, 2).getCount());

		// Position 1 on page 2 is the last of the twenty names; the shadow's recorded resource id
		// shows the background was looked up from the name string.
		ImageView icon = (ImageView) new DateAdapter(context, names, 2).getView(1, null, null).findViewById(R.id.imageBtn);
		assertEquals(R.drawable.user_default_pic, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void galleryShowsReadablePicturesRoundedAndTheDefaultOtherwise() throws Exception {
		File picture = folder.newFile("head.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A real 40 by 40 PNG on disk lets the first entry decode, so the width check proves the
		// decoded bitmap is shown rather than a resource.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The null second path has no file behind it, so that item must take the fallback.
		GalleryAdapter adapter = new GalleryAdapter(context, new String[] { picture.getPath(), null });

		ImageView readable = (ImageView) adapter.getView(0, null, null);
		assertEquals(40, ((BitmapDrawable) readable.getDrawable()).getBitmap().getWidth());
		ImageView unreadable = (ImageView) adapter.getView(1, null, null); // no picture at all
		// The fallback is set by resource id, so the view holds no bitmap to inspect and
		// ImageView's mResource field is read instead.
		assertEquals(R.drawable.user_default_pic, (int) ReflectionHelpers.getField(unreadable, "mResource"));
	}

	@Test
	public void galleryDrawsTheSelectedItemLarger() {
		// Paths that don't exist are enough here, since only the layout width is checked.
		GalleryAdapter adapter = new GalleryAdapter(context, new String[] { "/a.png", "/b.png" });
		// density 1: 80 px selected, 50 px otherwise
		assertEquals(80, adapter.getView(0, null, null).getLayoutParams().width);
		assertEquals(50, adapter.getView(1, null, null).getLayoutParams().width);
		// Moving the selection moves the larger size, and the previously selected item shrinks
		// back.
		adapter.setSelectItem(1);
		assertEquals(50, adapter.getView(0, null, null).getLayoutParams().width);
		assertEquals(80, adapter.getView(1, null, null).getLayoutParams().width);
	}
}
