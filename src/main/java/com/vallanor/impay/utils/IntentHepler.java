package com.vallanor.impay.utils;

import java.util.HashMap;

/**
 * The screens the home page's plain icons (flag 0) open by name: icon id -> activity class name.
 */
public class IntentHepler {
	private static IntentHepler instance;
	private final HashMap<String, String> activities = new HashMap<String, String>();

	private IntentHepler() {
		for (String name : new String[] { "SwiperSettingActivity", "VIPCardActivity", "VIPCardRechargeableActivity",
				"VersionActivity" }) {
			activities.put(name, "com.vallanor.impay.activity." + name);
		}
	}

	public static synchronized IntentHepler getInstance() {
		if (instance == null) {
			instance = new IntentHepler();
		}
		return instance;
	}

	/** Whether the name maps to a screen the app holds. */
	public boolean contains(String name) {
		return getActivityClass(name) != null;
	}

	/** The screen the name maps to, or null. */
	public Class<?> getActivityClass(String name) {
		String className = activities.get(name);
		try {
			return className == null ? null : Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
