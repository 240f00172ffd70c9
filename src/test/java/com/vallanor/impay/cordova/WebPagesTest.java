/*
 * Calls the web pages' Cordova plugins directly through the hosting screen's plugin manager, with
 * a PaymentServer started from a JSON data file before each test and stopped after it. host finds
 * the CordovaWebView as the second child of the screen's web root, and run passes a plugin's
 * execute an Answer that records the result. Answer.text waits for that result and flattens it
 * into a status word and a value, so most assertions compare a single string. Screens that a
 * plugin opens are read back from the application shadow's queue of started activities.
 */
package com.vallanor.impay.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.activity.*;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.train.TrainQueryActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.CryptoUtils;

import org.apache.cordova.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PaymentServer;

/** The web pages' plugins as Cordova calls them, inside the screens that host them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * The train-ticket page in the app's assets: TrainQueryActivity must load exactly this URL,
	 * and the other tests open it in CordovaViewActivity.
	 */
	private static final String TRAIN_PAGE = "file:///android_asset/web/www/90003/www/index.html#ticket";
	private PaymentServer server;
	private Activity screen;
	private CordovaWebView view;

	/** A page's callback: keeps the last result a plugin sent. */
	private class Answer extends CallbackContext {
		/**
		 * A plugin may write this from another thread while the test thread polls it in text,
		 * hence volatile.
		 */
		volatile PluginResult result;

		Answer() {
			// The callback id is fixed, and because sendPluginResult is overridden, results are
			// only stored here.
			super("cb", view);
		}

		@Override
		public void sendPluginResult(PluginResult r) {
			result = r;
		}

		/** "OK " or "ERROR " and the value sent (a text or JSON). */
		String text() throws Exception {
			// Wrapping the encoded message in brackets lets one JSON parser read either a quoted
			// string or an object and hand it back unquoted, so an encoded "hi" becomes OK hi.
			assertTrue(AppRun.waitFor(() -> result != null));
			return (result.getStatus() == PluginResult.Status.OK.ordinal() ? "OK " : "ERROR ")
					+ new JSONArray("[" + result.getMessage() + "]").get(0);
		}
	}

	@Before
	public void startServer() throws Exception {
		server = AppRun.startServer("stubs/standin/server-data.json");
		// The stored bound phone number and token are what getTokenData must return.
		AppRun.settings().edit().putString("BINDPHONENUM", "13800000000").putString("token", "T1").commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void open(String url) {
		// setup runs the activity through create, start and resume, so its web view exists before
		// host looks it up.
		host(Robolectric.buildActivity(CordovaViewActivity.class, new Intent().putExtra("url", url)).setup().get());
	}

	private void host(Activity page) {
		screen = page;
		// Index 1 assumes the web view is the second child of the web root layout.
		view = (CordovaWebView) ((ViewGroup) screen.findViewById(R.id.ll_web_root)).getChildAt(1);
	}

	private Answer run(String service, String action, Object... args) throws Exception {
		Answer answer = new Answer();
		// execute returns false for an action the plugin doesn't know, so this assertion also
		// proves the action is accepted.
		assertTrue(view.pluginManager.getPlugin(service).execute(action, new JSONArray(args), answer));
		return answer;
	}

	private String call(String service, String action, Object... args) throws Exception {
		return run(service, action, args).text();
	}

	private String ajax(String json) throws Exception {
		// safeAjax takes an empty first argument and the request object second; the application
		// field names the server operation.
		return call("ConnectionPlugin", "safeAjax", "", new JSONObject(json));
	}

	private static Intent opened() throws Exception {
		// Plugins may start screens from another thread, so the queue is polled first;
		// getNextStartedActivity then removes the intent, so the next call sees the following
		// screen.
		assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void safeAjaxSendsTheApplicationAndASavedBetShowsInTheBetRecords() throws Exception {
		host(Robolectric.buildActivity(LotteryTicketActivity.class).setup().get());
		// substring(3) drops the "OK " prefix so the value can be parsed.
		String orderId = new JSONObject(ajax("{application:SaveLotteryBetOrder,realName:张三,certType:'01',certPid:'1101',periodId:'2026118',"
				+ "lotteryId:'001',bookPeriods:'2',totalAmt:'800',betData:'01,02,03,04,05,06|07;03,08,14,21,26,33|09'}").substring(3)).getString("orderId");
		// The first record at offset 0 must be the order that was just saved, with its lottery
		// name and total amount.
		JSONObject record = new JSONArray(ajax("{application:GetUserLotteryBetRecord,offset:'0'}").substring(3)).getJSONObject(0);
		assertEquals(orderId + " 双色球 800", record.getString("orderId") + " " + record.getString("lotteryName") + " " + record.getString("totalAmt"));
		Answer[] quick = { new Answer(), new Answer() };
		String[] apps = { "GetLotteryCurrentPeriod", "GetUserLotteryInfo" };
		// Both requests are sent from a separate thread, which is joined before either answer is
		// awaited, so two requests are in flight at once and each must still reach its own
		// callback.
		Thread web = new Thread(() -> { // both asked before the screen's thread runs the first
			try {
				for (int i = 0; i < 2; i++) {
					view.pluginManager.getPlugin("ConnectionPlugin").execute("safeAjax", new JSONArray(new Object[] { "",
							new JSONObject().put("application", apps[i]) }), quick[i]);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		web.start();
		web.join();
		// Only the period request's answer contains periodId and only the user-info answer
		// contains certPid, so answers sent to the wrong callback fail here.
		assertTrue(quick[0].text(), quick[0].text().contains("periodId") && quick[1].text().contains("certPid"));
	}

	@Test
	public void aRefusedRequestReachesTheErrorCallbackAndUnknownActionsAreRefused() throws Exception {
		open(TRAIN_PAGE);
		// One bet for one period at a total of 100 is refused by the server, and its message must
		// arrive as an ERROR result.
		assertEquals("ERROR 投注金额不符", ajax("{application:SaveLotteryBetOrder,realName:张三,certType:'01',certPid:'1',"
				+ "periodId:'2026118',lotteryId:'001',bookPeriods:'1',totalAmt:'100',betData:'01,02,03,04,05,06|07'}"));
		// The plain ajax action and NavigationBar's setupTitle aren't handled, so execute returns
		// false for both.
		assertFalse(view.pluginManager.getPlugin("ConnectionPlugin").execute("ajax", new JSONArray(), new Answer()));
		assertFalse(view.pluginManager.getPlugin("NavigationBar").execute("setupTitle", new JSONArray(), new Answer()));
	}

	@Test
	public void theServicePluginGivesEnvironmentTokenCiphersAndKeepsPreferences() throws Exception {
		open(TRAIN_PAGE);
		JSONObject env = new JSONObject(call("CordovaJFService", "getEnv").substring(3));
		// transLog advances on each call and wraps within 1 to 999999: 5 is followed by 6, and
		// 999999 by 999999 % 999999 + 1 = 1.
		assertEquals(env.getLong("transLog") % 999999 + 1, new JSONObject(call("CordovaJFService", "getEnv").substring(3)).getLong("transLog"));
		// Date and time together give fourteen digits, followed by an OS type that starts with
		// android.
		assertTrue(env.toString(), (env.getString("transDate") + env.getString("transTime") + env.getString("osType")).matches("\\d{14}android.+"));
		JSONObject token = new JSONObject(call("CordovaJFService", "getTokenData").substring(3));
		assertEquals("13800000000 T1 0", token.getString("phone") + " " + token.getString("token") + " " + token.getString("authflag"));
		// 256 uppercase hex digits make a 128-byte cipher block.
		assertTrue(call("CordovaJFService", "RSAEncode", new JSONObject("{password:'123456',account:'138'}")).matches("OK [0-9A-F]{256}"));
		// The text is URL-encoded before hashing (space to +, & to %26), then MD5KEY is appended
		// and the hex digest is uppercased.
		assertEquals("OK " + CryptoUtils.MD5("a+b%26" + CordovaJFService.MD5KEY).toUpperCase(), call("CordovaJFService", "MD5Encode", "a b&"));
		// Nothing from setPerference is checked, so the test waits for the setting to land in the
		// shared settings.
		run("CordovaJFService", "setPerference", new JSONObject("{k1:'v1'}"));
		assertTrue(AppRun.waitFor(() -> "v1".equals(AppRun.settings().getString("k1", null))));
		assertEquals("OK v1", call("CordovaJFService", "getPerference", "k1"));
	}

	@Test
	public void theServicePluginOpensTheScreensThePageAsksForAndHidesTheTabBar() throws Exception {
		// The tab bar belongs to a separately built MainMenuActivity, which isHiddenTabBar must
		// reach from the web page's screen.
		View tabBar = Robolectric.buildActivity(MainMenuActivity.class).setup().get().findViewById(R.id.ll_main_bottom);
		open(TRAIN_PAGE);
		run("CordovaJFService", "isHiddenTabBar", "hide");
		assertTrue(AppRun.waitFor(() -> tabBar.getVisibility() == View.GONE));
		run("CordovaJFService", "isHiddenTabBar", "show");
		assertTrue(AppRun.waitFor(() -> tabBar.getVisibility() == View.VISIBLE));
		run("CordovaJFService", "pushToAddWithdrawAccountView");
		Intent it = opened();
		// The package is stripped from the short class name, leaving the bare activity name next
		// to the bindType extra.
		assertEquals("RecvBankListActivity 01", it.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + it.getStringExtra("bindType"));
		run("CordovaJFService", "shareToSMS", "来付款");
		assertEquals("来付款", opened().getStringExtra("sms_body"));
		run("CordovaJFService", "OpenSignPanelWhenSessionExpired");
		assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
		// Opening the login screen also finishes the screen that hosts the page.
		assertTrue(screen.isFinishing());
	}

	/** doPay with the order: the pay-method screen gets it, its result code comes back. */
	private String pay(String orderAmt, int resultCode) throws Exception {
		// The order goes to doPay as a JSON text string, not as an object.
		Answer answer = run("CordovaJFService", "doPay", "{merchantName:火车票,orderAmt:'" + orderAmt
				+ "',merchantId:'0009000003',productId:'3',orgOrderNo:G10120261012,orderDesc:G101,orderRemark:'06:44'}");
		Intent it = opened();
		PayInfo payInfo = (PayInfo) it.getSerializableExtra("payInfo");
		// orderAmt is divided by 100 for display, so 55300 shows as ￥553.00; the merchant id and
		// order description pass through unchanged.
		assertEquals(CommonPayMethodActivity.class.getName() + " ￥553.00 0009000003 G101", it.getComponent().getClassName() + " "
				+ payInfo.getTransactAmount() + " " + payInfo.getMerchantId() + " " + payInfo.getOrderDesc());
		// doPay answers the page only once the hosting screen receives the pay screen's result.
		shadowOf(screen).receiveResult(it, resultCode, null);
		return answer.text();
	}

	@Test
	public void doPayOpensThePayMethodScreenWithThePagesOrderAndAnswersByTheResultCode() throws Exception {
		open(TRAIN_PAGE);
		// Result code 129 answers OK with respCode true and 128 answers ERROR with respCode false;
		// both echo the page's orgOrderNo.
		assertEquals("OK {\"orgOrderNo\":\"G10120261012\",\"respCode\":true}", pay("55300", 129));
		assertEquals("ERROR {\"orgOrderNo\":\"G10120261012\",\"respCode\":false}", pay("55300.00", 128));
		run("CordovaJFService", "doPay", "{merchantName:彩票,orderAmt:'10.5',merchantId:'0009000002',productId:'2',orgOrderNo:L1,orderDesc:L,orderRemark:''}");
		// 10.5 / 100 = 0.105, which is shown rounded to ￥0.11, while the decimal amount 55300.00
		// above still showed ￥553.00.
		assertEquals("￥0.11", ((PayInfo) opened().getSerializableExtra("payInfo")).getTransactAmount());
	}

	@Test
	public void theNavigationBarEchoesSetsTheTitleAndShowsAndHidesTheRightButton() throws Exception {
		open(TRAIN_PAGE);
		// init and show both echo a non-empty string and refuse an empty one with the same error.
		for (String action : new String[] { "init", "show" }) {
			assertEquals("OK hi", call("NavigationBar", action, "hi"));
			assertEquals("ERROR Expected one non-empty string argument.", call("NavigationBar", action, ""));
		}
		call("NavigationBar", "setTitle", "火车票");
		assertEquals("火车票", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		TextView right = (TextView) screen.findViewById(R.id.btn_add);
		call("NavigationBar", "setupRightButton", "筛选", "", new JSONObject());
		assertEquals("筛选 " + View.VISIBLE, right.getText() + " " + right.getVisibility());
		call("NavigationBar", "hideRightButton");
		// Hiding empties the text and makes the button INVISIBLE rather than GONE.
		assertEquals(" " + View.INVISIBLE, right.getText() + " " + right.getVisibility());
		call("NavigationBar", "setupRightButton", "筛选", "", new JSONObject());
		// A blank title hides the button again even right after it was shown.
		call("NavigationBar", "setupRightButton", " ", "", new JSONObject());
		assertEquals(View.INVISIBLE, right.getVisibility());
	}

	@Test
	public void theTrainQueryLoadsItsPageWithThePluginsAndPassesResultsAndErrorsBack() throws Exception {
		TrainQueryActivity train = Robolectric.buildActivity(TrainQueryActivity.class).setup().get();
		screen = train;
		// TrainQueryActivity holds its own web view instead of using CordovaViewActivity's web
		// root.
		view = (CordovaWebView) train.findViewById(R.id.tutorialView);
		assertEquals(TRAIN_PAGE, shadowOf(view).getLastLoadedUrl());
		String trains = ajax("{application:GetTrainNumberInfo,outCity:北京,arrCity:上海,timeQuantum:'19:00-24:00',mobileNo:'13800000000',"
				+ "outDate:'2026-10-12',trainType:GD}");
		// With these filters the server's answer must include D311 and leave out G101 and T109.
		assertTrue(trains, trains.contains("D311") && !trains.matches(".*(G101|T109).*"));
		assertTrue(pay("55300", 129).startsWith("OK"));
		final String[] posted = new String[1];
		// A plugin registered as the service page captures what the activity posts to the page, as
		// the message id and data.
		view.pluginManager.addService(new PluginEntry("page", new CordovaPlugin() {
			@Override
			public Object onMessage(String id, Object data) {
				posted[0] = id + " " + data;
				return null;
			}
		}));
		// An action started from native code must post the server's error code and message to the
		// page's plugins.
		train.payInfo.setDoAction("GetTrainNumberInfo");
		train.startAction("", true);
		assertTrue(AppRun.waitFor(() -> "0001 用户不存在".equals(posted[0])));
	}

	@Test
	public void theSdkTestPagesStartTheSdkServiceForJfsdkLinksAndPassItsResultToThePage() throws Exception {
		// Both SDK test screens must behave the same way.
		for (Class<? extends Activity> c : java.util.Arrays.asList(WebViewTestActivity.class, WebViewTest2Activity.class)) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
			String page = shadowOf(web).getLastLoadedUrl();
			a.getAssets().open(page.substring(22)).close();
			// A jfsdk link is consumed: it starts the SDK service with the link as data and InApp
			// set to true, and the page stays where it was.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jfsdk://pay?order_id=1"));
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals("jfsdk://pay?order_id=1 true", service.getDataString() + " " + service.getBooleanExtra("InApp", false));
			assertEquals(page, shadowOf(web).getLastLoadedUrl());
			// Any other link is left to the web view to load.
			assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/"));
			// The result holds a quote, a percent sign, a backslash and a newline so that every
			// escaping rule is exercised.
			a.sendBroadcast(new Intent("jfsdk_result").putExtra("result", "it's 5%\\\n"));
			assertTrue(AppRun.waitFor(() -> "javascript:callbackForjfSDK('it\\'s 5\\u0025\\\\\\n')".equals(shadowOf(web).getLastLoadedUrl())));
		}
	}
}
