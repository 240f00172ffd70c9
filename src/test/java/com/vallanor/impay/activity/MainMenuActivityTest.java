/*
 * Exercises the home launcher against a PaymentServer started from the same seed file before each
 * test and stopped after it. launch can first commit the signed-in preferences, then builds
 * MainMenuActivity from the package's launcher intent, so setup reads them. tap finds an icon by
 * its label on the two icon pages and clicks it through its grid. opened waits for the next
 * started intent and consumes it, so each tap that opens a screen needs one opened call before the
 * next tap. Tests then build the opened activity from that intent to follow the flow one screen
 * further.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.adapter.HomeIconAdapter;
import com.vallanor.impay.cordova.CordovaUrlTool;
import com.vallanor.impay.data.IconBean;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.PaymentServer;

/**
 * The start: the launcher (as ./start.sh opens it) against the stand-in server's starting data,
 * where 13800000000 (password 123456) is verified (authFlag 2) and enrolled for face pay.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
	/**
	 * A new server for each test, so answers and stored state come from the seed file alone.
	 */
	private PaymentServer server;
	/**
	 * Set by launch; the helpers below read it, so launch must run first.
	 */
	private MainMenuActivity main;

	@Before
	public void startServer() throws Exception {
		server = AppRun.startServer("stubs/standin/server-data.json");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Signed in means isLogin, the bound phone and authFlag 2. commit writes them synchronously,
	 * so they are stored before the activity is built and reads them.
	 */
	private void launch(boolean signedIn) {
		if (signedIn) {
			AppRun.settings().edit().putBoolean("isLogin", true).putString("BINDPHONENUM", "13800000000")
					.putString("authFlag", "2").commit();
		}
		// The package's launcher intent gives the activity the same action and category it gets
		// from the home screen.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		main = Robolectric.buildActivity(MainMenuActivity.class, launcher).setup().get();
	}

	/** The icon pages' grids, in page order. */
	private GridView page(int i) {
		// Child i of the page container is the grid of page i; only pages 0 and 1 exist here.
		return (GridView) ((ViewGroup) main.findViewById(R.id.vp_home_container)).getChildAt(i);
	}

	/**
	 * Searches page 0, then page 1, inflating each cell fresh through the adapter and comparing
	 * its label. performItemClick goes through the grid's item-click listener as a real tap does.
	 */
	private void tap(String icon) {
		for (int p = 0; p < 2; p++) {
			GridView grid = page(p);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				if (icon.equals(((TextView) cell.findViewById(R.id.textView1)).getText().toString())) {
					grid.performItemClick(cell, i, 0);
					return;
				}
			}
		}
		// An unknown label fails the test, with the label as the message.
		throw new AssertionError(icon);
	}

	private Intent opened() throws Exception {
		// peek waits without consuming the intent; get then removes it, so the next call sees the
		// following one.
		assertTrue(AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Down, one move halfway, then up, 10 ms apart at y 50. A fromX larger than toX swipes left;
	 * from 300 to 50 the move passes x 175.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void theLauncherShowsFlippingBannersTheIconPagesWithTheirDotsAndTheTabBar() throws Exception {
		launch(false);
		// The flipper is the banner container's first child.
		ViewFlipper banners = (ViewFlipper) ((ViewGroup) main.findViewById(R.id.viewFlipper)).getChildAt(0);
		assertEquals(3, banners.getChildCount());
		// Robolectric leaves the window's visibility GONE, which holds the flipping; a device reports VISIBLE
		main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// Five seconds of main-looper time are enough for the automatic flip from banner 0 to
		// banner 1.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(1, banners.getDisplayedChild());
		// A leftward swipe advances one banner and a rightward one goes back, and automatic
		// flipping goes on afterwards.
		swipe(banners, 300, 50);
		assertEquals(2, banners.getDisplayedChild());
		swipe(banners, 50, 300);
		assertEquals(1, banners.getDisplayedChild());
		assertTrue(banners.isFlipping());
		// One dot per icon page; page 0 is shown, so only its dot is enabled.
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.ll_home_dot);
		assertEquals(2, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
		assertEquals(Arrays.asList("掌上支付", "交通罚款", "机票查询", "刷脸支付", "扫一扫"), AppRun.visibleTexts(main).subList(0, 5));
		assertTrue(AppRun.visibleTexts(main).containsAll(Arrays.asList("交易猫", "首页", "我的账户")));
		// twelve icons a page: the eighteen fill a second page
		for (int p = 0; p < 2; p++) {
			GridView grid = page(p);
			assertEquals(p == 0 ? 12 : 6, grid.getAdapter().getCount());
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Every cell gets a background drawable from its icon's resource name.
				assertNotNull(grid.getAdapter().getView(i, null, grid).findViewById(R.id.imageView1).getBackground());
			}
		}
		// built without its grid, the adapter draws its icons too
		IconBean.IconMsgBean icon = new IconBean.IconMsgBean();
		icon.setName("VIP卡");
		icon.setRes("home_icon_vipcard");
		View cell = new HomeIconAdapter(main, new ArrayList<>(Arrays.asList(icon)), 1, 0, 12, 1).getView(0, null, page(0));
		assertEquals("VIP卡", ((TextView) cell.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void signedOutAnIconAsksForLoginAndAGoodLoginOpensThatIcon() throws Exception {
		launch(false);
		// Signed out, the tap opens the login screen, built here from that very intent.
		tap("VIP卡");
		Intent it = opened();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, it).setup().get();
		((TextView) login.findViewById(R.id.et_user)).setText("13800000000");
		((TextView) login.findViewById(R.id.et_pwd)).setText("654321");
		login.findViewById(R.id.btn_login).performClick();
		// A wrong password keeps the login open and shows the server's refusal.
		assertTrue(AppRun.waitFor(() -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast())));
		((TextView) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppRun.waitFor(login::isFinishing));
		// Replays onActivityResult on main with the login's own result code and data, as the
		// system does after the login finishes. Main then opens the icon's screen.
		shadowOf(main).receiveResult(it, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(VIPCardActivity.class.getName(), opened().getComponent().getClassName());
		// The login stores the user's authFlag, 2 in the seed data.
		assertEquals("2", AppRun.settings().getString("authFlag", ""));
	}

	@Test
	public void aRefusedLoginShowsTheServersMessageAndSignsNobodyIn() throws Exception {
		// Built with no intent, for a phone the server does not know.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_user)).setText("13700000000");
		((TextView) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppRun.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		// Neither sign-in preference is written when the login is refused.
		assertFalse(AppRun.settings().getBoolean("isLogin", false));
		assertNull(AppRun.settings().getString("BINDPHONENUM", null));
	}

	@Test
	public void signedInEachIconReachesItsScreen() throws Exception {
		launch(true);
		// Each row holds the icon label and the activity's short name, then optionally an extra's
		// key and a text that extra must contain. A row with a null key skips the extra check but
		// still gives the URL its web screen must load.
		String[][] routes = { { "交通罚款", "CordovaViewActivity", "url", CordovaUrlTool.URL_TRAFFIC_PAY },
				{ "机票查询", "CordovaViewActivity", "url", CordovaUrlTool.URL_AIR_TICKET },
				{ "刷脸支付", "FacePay", "settlementAccount", "622202*********3445" },
				{ "扫一扫", "ScanActivity", "type", "MainMenuActivity" },
				{ "信用卡还款", "RecvBankListActivity", "bankInfo", "招商银行" },
				{ "转账汇款", "RecvBankListActivity", "bankInfo", "中国建设银行" },
				{ "余额查询", "CommonPayConfirmActivity", "payInfo", "BankCardBalance" },
				{ "彩票", "LotteryTicketActivity", null, "file:///android_asset/web/www/90003/www/index.html#lottery" },
				{ "HTML5", "Html5DemoActivity", null, "file:///android_asset/web/www/apps/demohtml5/www/remotehtml/index.html" },
				{ "游戏点卡", "CordovaViewActivity", "url", CordovaUrlTool.URL_GAME_CARD },
				{ "P2P理财", "CordovaViewActivity", "url", CordovaUrlTool.URL_P2P },
				{ "交易猫", "CordovaViewActivity", "url", CordovaUrlTool.URL_JYM },
				{ "义乌购", "CordovaViewActivity", "url", CordovaUrlTool.URL_YIWU_QUICK_PAY },
				{ "百业通", "WebViewActivity" }, { "刷卡器设置", "SwiperSettingActivity" }, { "关于我们", "VersionActivity" },
				{ "VIP卡", "VIPCardActivity" }, { "VIP卡充值", "VIPCardRechargeableActivity" } };
		for (String[] route : routes) {
			tap(route[0]);
			Intent it = opened();
			// getShortClassName can be relative or fully qualified, so everything up to the last
			// dot is dropped before comparing.
			assertEquals(route[0], route[1], it.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			if (route.length > 2 && route[2] != null) {
				Object extra = it.getExtras().get(route[2]);
				// A PayInfo extra is compared through its doAction and any other extra through its
				// string form. For example, 余额查询 carries a PayInfo whose doAction contains
				// BankCardBalance.
				String text = extra instanceof PayInfo ? ((PayInfo) extra).getDoAction() : String.valueOf(extra);
				assertTrue(route[0] + text, text.contains(route[3]));
			}
			// Web screens are started from the intent to check the URL their WebView loaded last.
			if (route[1].matches("CordovaViewActivity|Html5DemoActivity|LotteryTicketActivity")) {
				@SuppressWarnings("unchecked")
				Activity page = Robolectric.buildActivity((Class<Activity>) Class.forName(it.getComponent().getClassName()), it).setup().get();
				String url = shadowOf(AppRun.webView(page.getWindow().getDecorView())).getLastLoadedUrl();
				assertEquals(route[3], url);
				if (url.startsWith("file:")) {
					page.getAssets().open(url.substring(22).replaceAll("#.*", "")).close();
				}
			}
		}
	}

	@Test
	public void theLotteryIsRefusedWhileTheUserIsNotVerified() throws Exception {
		launch(true);
		// The flag is lowered after launch, so the refusal must come from the value read when the
		// icon is tapped.
		AppRun.settings().edit().putString("authFlag", "0").commit();
		tap("彩票");
		// Runs pending main-looper work before the toast and started intents are read.
		ShadowLooper.idleMainLooper();
		assertEquals(main.getString(R.string.msg_error_fill_userinfo), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void facePayFollowsTheUserStatusRules() throws Exception {
		launch(true);
		// handleResult picks its branch by payInfo's doAction, so this routes the parsed answers
		// below to face pay.
		main.payInfo.setDoAction("FaceCollectionValidation");
		// answers[i] pairs with extras[i]. extras gives
		// bindStatus|settlementAccount|settlementName|productID as expected on the started intent,
		// or null where no screen may open and the data-error toast appears. For example,
		// userStatus 1 with bind data but no productId is refused.
		String[] answers = { "", "<userStatus>0</userStatus>",
				"<userStatus>1</userStatus><bindStatus>1</bindStatus><settlementAccount>6222</settlementAccount><settlementName>张三</settlementName><productId>9</productId>",
				"<userStatus>1</userStatus><bindStatus>1</bindStatus><settlementAccount>6222</settlementAccount><settlementName>张三</settlementName>",
				"<userStatus>2</userStatus><bindStatus>1</bindStatus>" };
		String[] extras = { null, "-1| -1|-1|-1", "1|6222|张三|9", null, "null|null|null|null" };
		for (int i = 0; i < answers.length; i++) {
			// Reset so a toast from an earlier answer can't satisfy this one's check.
			ShadowToast.reset();
			main.handleResult(IpayXMLData.parse("<JFPay><respCode>0000</respCode>" + answers[i] + "</JFPay>"));
			Intent it = shadowOf(main).getNextStartedActivity();
			if (extras[i] == null) {
				assertNull(it);
				assertEquals(main.getString(R.string.facepay_text_data_error), ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals(extras[i], it.getStringExtra("bindStatus") + "|" + it.getStringExtra("settlementAccount") + "|"
						+ it.getStringExtra("settlementName") + "|" + it.getStringExtra("productID"));
			}
		}
	}

	@Test
	public void theAccountTabOpensTheAccountPage() throws Exception {
		launch(true);
		// The tab is clicked directly, not through the icon grid.
		main.findViewById(R.id.tab_account).performClick();
		assertEquals(AccountManageActivity.class.getName(), opened().getComponent().getClassName());
	}
}
