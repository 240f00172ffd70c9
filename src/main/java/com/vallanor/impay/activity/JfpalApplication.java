package com.vallanor.impay.activity;

import android.app.Application;

import org.apache.cordova.CallbackContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: remembers the screens opened and the web page waiting for a payment result.
 */
public class JfpalApplication extends Application {
	private static JfpalApplication instance;
	private final List<Class<?>> classes = new ArrayList<Class<?>>();
	private CallbackContext callbackContext;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static JfpalApplication getInstance() {
		return instance;
	}

	public void addClass(Class<?> cls) {
		if (!classes.contains(cls)) {
			classes.add(cls);
		}
	}

	public CallbackContext getCallbackContext() {
		return callbackContext;
	}

	public void setCallbackContext(CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
	}
}
