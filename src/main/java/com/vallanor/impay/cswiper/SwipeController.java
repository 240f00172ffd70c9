package com.vallanor.impay.cswiper;

import android.content.Context;

import com.vallanor.impay.cswipe.controller.CSwipeController;
import com.vallanor.impay.cswipe.controller.CSwipeObjecter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One card reader of the list that CSwipeController loads, as the swiper screen shows it, and the
 * lookups by type the payment screen makes on that list. The list is loaded once and cached.
 */
public class SwipeController {
	private static CSwipeController cSwipeController;
	private static ArrayList<SwipeController> swipeControllers;
	private CSwipeObjecter swipe;
	private ArrayList<Integer> icons;

	private SwipeController(Context context, CSwipeObjecter swipe) {
		this.swipe = swipe;
		this.icons = getIcons(context, swipe);
	}

	/** The cached readers, or null before the first load. */
	public static ArrayList<SwipeController> getSwipeControllers() {
		return swipeControllers;
	}

	/** Loads the readers in list order and caches them; throws when the list cannot be read. */
	public static ArrayList<SwipeController> getSwipeControllers(Context context) throws Exception {
		CSwipeController controller = getCSwipeController(context);
		if (controller.cSwipeList == null) {
			throw new Exception("刷卡器列表读取失败");
		}
		ArrayList<SwipeController> list = new ArrayList<SwipeController>();
		for (CSwipeObjecter o : controller.cSwipeList) {
			list.add(new SwipeController(context, o));
		}
		swipeControllers = list;
		return list;
	}

	private static CSwipeController getCSwipeController(Context context) {
		if (cSwipeController == null || cSwipeController.cSwipeList == null) {
			cSwipeController = new CSwipeController(context);
		}
		return cSwipeController;
	}

	/** The audio reader types in list order: the order auto detection tries them. */
	public static int[] getAudioTypeForArray(Context context) {
		List<Integer> audios = getCSwipeController(context).getAudios();
		int[] types = new int[audios.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = audios.get(i);
		}
		return types;
	}

	/** The reader types that are not audio, in list order. */
	public static ArrayList<Integer> getBlueToothType(Context context) {
		ArrayList<Integer> types = new ArrayList<Integer>();
		List<Integer> audios = getCSwipeController(context).getAudios();
		for (CSwipeObjecter o : getCSwipeController(context).cSwipeList) {
			if (!audios.contains(o.swipe_type_id)) {
				types.add(o.swipe_type_id);
			}
		}
		return types;
	}

	/** The reader's short name, sent to the server as the swiper parameter; "" for an unknown type. */
	public static String getSwipeShortNameForType(Context context, int type) {
		CSwipeObjecter o = getCSwipeController(context).getCSwipeObjecter(type);
		return o == null ? "" : o.swipe_short_name;
	}

	/** The reader's name for messages; "" for an unknown type. */
	public static String getSwipeShortNameStringForType(Context context, int type) {
		CSwipeObjecter o = getCSwipeController(context).getCSwipeObjecter(type);
		return o == null ? "" : o.swipe_name;
	}

	/**
	 * The picker rows for a Bluetooth device name that begins with one of the filter heads of the
	 * reader of this type: one map with "SwipeType" (Integer) and "SwipeIcons" (ArrayList of
	 * drawable ids). Null when the name matches no head of that reader.
	 */
	public static ArrayList<HashMap<String, Object>> getSwipeBeginBlueToothNameForType(Context context, int type, String bluetoothName) {
		CSwipeObjecter o = getCSwipeController(context).getCSwipeObjecter(type);
		if (o == null || bluetoothName == null) {
			return null;
		}
		for (String head : o.swipe_filter_head) {
			if (bluetoothName.startsWith(head)) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("SwipeType", o.swipe_type_id);
				row.put("SwipeIcons", getIcons(context, o));
				ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				rows.add(row);
				return rows;
			}
		}
		return null;
	}

	private static ArrayList<Integer> getIcons(Context context, CSwipeObjecter o) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (String name : o.swipe_icons) {
			ids.add(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
		}
		return ids;
	}

	public String getObjTitle() {
		return swipe.swipe_title;
	}

	public String getObjShortName() {
		return swipe.swipe_short_name;
	}

	public int getObjSwipeType() {
		return swipe.swipe_type_id;
	}

	/** The drawable ids of the reader's icons, one tile each. */
	public ArrayList<Integer> getObjIcon() {
		return icons;
	}
}
