/*
 * Checks the static reader lookups on SwipeController and the Bluetooth name filter on
 * CSwipeController against the reader list. Lookups take a device type or a Bluetooth name head.
 * Unknown types give an empty string or null rather than throwing.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vallanor.impay.cswipe.controller.CSwipeController;
import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The reader lookups the payment screen makes on the raw reader list. */
@RunWith(RobolectricTestRunner.class)
public class SwipeControllerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void audioTypesInOrderBluetoothTypesAndShortNames() throws Exception {
		// Audio types come back in ascending order as an int array, while the Bluetooth types come
		// back as a list.
		assertArrayEquals(new int[] { 8193, 8196, 8197, 8198, 8199, 8201, 8208 }, SwipeController.getAudioTypeForArray(context));
		// the types initDevice connects over Bluetooth
		assertEquals(Arrays.asList(8200, 8209, 8210, 8211, 8212, 8213, 8214, 8215, 8216, 8217, 8224),
				SwipeController.getBlueToothType(context));
		assertEquals("BZ", SwipeController.getSwipeShortNameForType(context, 8214));
		assertEquals("MP2蓝牙刷卡器", SwipeController.getSwipeShortNameStringForType(context, 8209));
		// Type 0 is not a reader, so both short-name lookups give an empty string, not null.
		assertEquals("", SwipeController.getSwipeShortNameForType(context, 0));
		assertEquals("", SwipeController.getSwipeShortNameStringForType(context, 0));
		// The controller's title is the failure message, so a reader whose icon list holds
		// resource id 0 is named in the failure.
		for (SwipeController controller : SwipeController.getSwipeControllers(context)) {
			assertFalse(controller.getObjTitle(), controller.getObjIcon().contains(0));
		}
	}

	@Test
	public void bluetoothPickerRowsNeedANameBeginningWithAHeadOfTheAdaptersReader() {
		// A picker row is built only when the name starts with a head of that type's reader; one
		// row carries the type and its two icons.
		ArrayList<HashMap<String, Object>> rows = SwipeController.getSwipeBeginBlueToothNameForType(context, 8214, "MPOS0100853751");
		assertEquals(1, rows.size());
		assertEquals(8214, rows.get(0).get("SwipeType"));
		assertEquals(Arrays.asList(R.drawable.swiper_bz_1, R.drawable.swiper_bz_2), rows.get(0).get("SwipeIcons"));
		assertEquals(8214, SwipeController.getSwipeBeginBlueToothNameForType(context, 8214, "BZ0001").get(0).get("SwipeType"));
		assertEquals(8209, SwipeController.getSwipeBeginBlueToothNameForType(context, 8209, "MPOS0200000001").get(0).get("SwipeType"));
		// "BZ0001" matches 8214 but not 8209, so a head of another reader is refused.
		assertNull(SwipeController.getSwipeBeginBlueToothNameForType(context, 8209, "BZ0001"));
		// The head must begin the name: "XMPOS01" contains it but does not start with it.
		assertNull(SwipeController.getSwipeBeginBlueToothNameForType(context, 8224, "XMPOS01"));
		assertNull(SwipeController.getSwipeBeginBlueToothNameForType(context, 1, "MPOS01"));
		// A null name gives null rather than an exception.
		assertNull(SwipeController.getSwipeBeginBlueToothNameForType(context, 8209, null));
	}

	@Test
	public void bluetoothFilterMatchesWholeHeadsAndTheSimpleNameAndDataHeadComeFromTheList() {
		CSwipeController controller = new CSwipeController(context);
		// the first reader in list order with the head wins
		assertEquals(8200, controller.setBluetoothFilter("MPOS").swipe_type_id);
		assertTrue(controller.getBluetoothFilter());
		// An empty head matches nothing but leaves the filter flag as it was.
		assertNull(controller.setBluetoothFilter(""));
		assertTrue(controller.getBluetoothFilter());
		// A full device name is not a whole head, so it matches nothing and clears the flag.
		assertNull(controller.setBluetoothFilter("MPOS0100853751"));
		assertFalse(controller.getBluetoothFilter());
		// With a second argument, that value must match too: "MP" is accepted for 8209 and
		// "bluetooth" is not.
		assertEquals(8209, controller.setBluetoothFilter("MP2", "MP").swipe_type_id);
		assertNull(controller.setBluetoothFilter("MP2", "bluetooth"));

		assertEquals("MP2", controller.getSimple(8209));
		// An unknown type gives an empty simple name and an empty data head.
		assertEquals("", controller.getSimple(1));
		assertEquals("2020", controller.getSwipeDataHead(8224));
		assertEquals("", controller.getSwipeDataHead(1));
	}
}
