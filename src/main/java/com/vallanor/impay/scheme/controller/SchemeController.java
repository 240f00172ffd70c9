package com.vallanor.impay.scheme.controller;

/**
 * Runs one action of a scheme link: prepareControl checks what the link brought (false when
 * it lacks what the action needs), startControl opens the screen that carries the action on.
 */
public interface SchemeController {
	boolean prepareControl();

	void startControl();
}
