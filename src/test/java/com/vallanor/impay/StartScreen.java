package com.vallanor.impay;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.vallanor.impay.data.PayInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PaymentServer;

/**
 * The program's start (see README): starts the stand-in server with its starting data, opens a
 * screen under Robolectric and prints what it shows.
 *
 * Arguments: [screen class or link] [name=value ...] [@setting=value ...]. The screen is a class name,
 * short names meaning com.vallanor.impay.activity.NAME; a link (scheme://...) goes as a view
 * intent to the activity that takes it or to the service, whose started screen opens; with none named, the launcher (the
 * manifest's MAIN/LAUNCHER activity) opens. name=value pairs are the intent's string extras,
 * except payInfo.Field=value pairs, which fill the PayInfo handed as "payInfo" (as its callers
 * build it); @setting=value pairs are put into the app's settings first (for example
 * @BINDPHONENUM=13800000000 for the signed-in phone; true and false are booleans, #8196 an int).
 * Once the screen is up, the stand-in card reader is plugged into the headset jack.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
	/** Robolectric loads this class again in its own class loader, so the arguments travel as a property. */
	private static final String ARGUMENTS = "start.arguments";

	public static void main(String[] args) {
		System.setProperty(ARGUMENTS, String.join("\n", args));
		Result result = new JUnitCore().run(StartScreen.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		String[] arguments = System.getProperty(ARGUMENTS, "").split("\n");
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		boolean link = arguments[0].contains("://");
		boolean named = link || !arguments[0].isEmpty() && !arguments[0].contains("=");
		Intent intent = link ? openedBy(app, new Intent(Intent.ACTION_VIEW, Uri.parse(arguments[0]))) : null;
		String screen = link ? intent.getComponent().getClassName()
				: !named ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName()
				: arguments[0].contains(".") ? arguments[0] : "com.vallanor.impay.activity." + arguments[0];
		Class<?> screenClass = Class.forName(screen);
		intent = link ? intent : new Intent(app, screenClass);
		for (int i = named ? 1 : 0; i < arguments.length && !arguments[i].isEmpty(); i++) {
			String[] pair = arguments[i].split("=", 2);
			if (pair[0].startsWith("payInfo.")) {
				PayInfo payInfo = intent.hasExtra("payInfo") ? (PayInfo) intent.getSerializableExtra("payInfo") : new PayInfo();
				PayInfo.class.getMethod("set" + pair[0].substring(8), String.class).invoke(payInfo, pair[1]);
				intent.putExtra("payInfo", payInfo);
			} else if (pair[0].startsWith("@")) {
				android.content.SharedPreferences.Editor settings = AppRun.settings().edit();
				if (pair[1].equals("true") || pair[1].equals("false")) {
					settings.putBoolean(pair[0].substring(1), Boolean.parseBoolean(pair[1]));
				} else if (pair[1].startsWith("#")) {
					settings.putInt(pair[0].substring(1), Integer.parseInt(pair[1].substring(1)));
				} else {
					settings.putString(pair[0].substring(1), pair[1]);
				}
				settings.commit();
			} else {
				intent.putExtra(pair[0], pair[1]);
			}
		}
		PaymentServer server = AppRun.startServer(System.getProperty("server.data"));
		try {
			// a screen that closes at once (a link's) is followed to the screen it opens
			for (Class<?> shown = screenClass; shown != null; ) {
				@SuppressWarnings("unchecked")
				Activity activity = Robolectric.buildActivity((Class<Activity>) shown, intent).setup().get();
				activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
				// let the screen's first requests come back
				long settle = System.currentTimeMillis() + 1500;
				AppRun.waitFor(() -> System.currentTimeMillis() > settle);
				System.out.println("== " + shown.getName() + " ==");
				for (String text : AppRun.visibleTexts(activity)) {
					System.out.println(text);
				}
				android.webkit.WebView page = AppRun.webView(activity.getWindow().getDecorView());
				if (page != null) {
					System.out.println("[page] " + Shadows.shadowOf(page).getLastLoadedUrl());
				}
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("[dialog] " + AppRun.visibleTexts(dialog.getWindow().getDecorView()));
				}
				Toast toast = ShadowToast.getLatestToast();
				if (toast != null) {
					System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
					ShadowToast.reset();
				}
				intent = Shadows.shadowOf(activity).getNextStartedActivity();
				if (intent != null) {
					System.out.println("[opens] " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent));
				}
				shown = activity.isFinishing() && intent != null && intent.getComponent() != null
						? Class.forName(intent.getComponent().getClassName()) : null;
			}
			for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
				if (sent.hasExtra("result")) {
					System.out.println("[broadcast] " + sent.getAction() + " " + sent.getStringExtra("result"));
				}
			}
		} finally {
			server.stop();
		}
	}

	/** The screen a view intent opens: the activity that takes the link, or the one its service starts. */
	private static Intent openedBy(android.app.Application app, Intent view) throws Exception {
		ResolveInfo activity = app.getPackageManager().resolveActivity(view, 0);
		if (activity != null) {
			return new Intent(view).setClassName(app, activity.activityInfo.name);
		}
		Class<? extends Service> service = Class.forName(app.getPackageManager().resolveService(view, 0).serviceInfo.name)
				.asSubclass(Service.class);
		Robolectric.buildService(service, view).create().startCommand(0, 1);
		System.out.println("== " + service.getName() + " ==");
		return Shadows.shadowOf(app).getNextStartedActivity();
	}
}
