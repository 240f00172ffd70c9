package com.vallanor.impay.base;

/**
 * Screen size in pixels, filled in by the screens that measure it.
 */
public class MVariable {
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
}
