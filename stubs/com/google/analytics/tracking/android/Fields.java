/* Stand-in for Google Analytics v3's field names: custom dimension i is "&cd" + i. */
package com.google.analytics.tracking.android;

public class Fields {
	public static String customDimension(int index) {
		return "&cd" + index;
	}
}
