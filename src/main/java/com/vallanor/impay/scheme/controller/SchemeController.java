package com.vallanor.impay.scheme.controller;

/**
 * Runs one action of a scheme link: prepareControl checks what the link brought, startControl
 * opens the screen that carries the action on.
 */
public interface SchemeController {
	void prepareControl();

	void startControl();
}
