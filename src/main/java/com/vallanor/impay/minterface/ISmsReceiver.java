package com.vallanor.impay.minterface;

/**
 * Receives the verification code read from an incoming SMS.
 */
public interface ISmsReceiver {
	void onAuthCodeResult(String authCode);
}
