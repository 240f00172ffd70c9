package com.vallanor.impay;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallanor.impay.base.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PaymentServer;
import standin.SimulatedCard;

/**
 * What the start command and the tests share: the stand-in server pointed to by the app's
 * settings, waiting for the main looper, and reading what a screen shows.
 */
public class AppRun {

	/**
	 * Starts the stand-in server with the data file and points the app's server_url and
	 * oauth_server at it; the readers hold the default card again.
	 */
	public static PaymentServer startServer(String dataFile) throws Exception {
		SimulatedCard.hand(SimulatedCard.DEFAULT);
		PaymentServer server = PaymentServer.start(0, dataFile);
		settings().edit().putString(Constants.KEY_SERVER_URL, server.getUrl())
				.putString(Constants.KEY_OAUTH_SERVER, "http://127.0.0.1:" + server.getPort()).commit();
		return server;
	}

	public static android.content.SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SETTINGS, Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds; false after ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The screen's web view (its page shows no text views here), or null. */
	public static android.webkit.WebView webView(View view) {
		for (int i = 0; !(view instanceof android.webkit.WebView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return view instanceof android.webkit.WebView ? (android.webkit.WebView) view : null;
	}

	/** The texts of the visible text views of the activity, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
