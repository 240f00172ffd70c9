/*
 * Opens the app's scheme links as VIEW intents and follows each into the screens they start,
 * against a stub payment server started from JSON before each test and stopped after. Pay links
 * lead to a login that opens the pay method with the partner's order, oauth links lead to a login
 * or an authorization screen that returns to the partner's redirect link, and page links open a
 * configured screen. Started activities are read from the shadow and built with their intents, so
 * each step hands its intent to the next.
 */
package com.vallanor.impay.scheme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.activity.CommonPayMethodActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.train.TrainQueryActivity;
import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.PaymentServer;

/** The app's scheme links: pay, oauth and page, each from the link to the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {
	private static final String OAUTH = "jfpal://app.jfpal.com/oauth2_request?client_id=P0001"
			+ "&redirect_url=partner%3A%2F%2Foauth%3F&return_param=r1&scope=1003,9999,1001&sign=s1";
	private PaymentServer server;

	@Before
	public void startServer() throws Exception {
		server = AppRun.startServer("stubs/standin/server-data.json");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The scheme screen as the link's view intent reaches it. */
	private static SchemeActivity link(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// The manifest must route the link to SchemeActivity, so the test fails if the intent
		// filter does not match.
		assertEquals(SchemeActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		return Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
	}

	private static Intent opened(Activity a) throws InterruptedException {
		// Screens are often started after a server reply, so the test waits until one is started
		// before taking it.
		assertTrue(AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws Exception {
		// The activity class is taken by name from the intent's component, so any started screen
		// can be built with the intent it received.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static void login(Activity a, String phone, String password) {
		// Toasts are reset first so a toast from an earlier login cannot satisfy the next check.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.et_user)).setText(phone);
		((EditText) a.findViewById(R.id.et_pwd)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void payLinkIsCheckedAndItsLoginOpensThePayMethodWithThePartnersOrderOrShowsTheRefusal() throws Exception {
		PayLoginActivity login = start(opened(link("jfpal://open.jfpal.com/pay?partnerId=P0001&orderId=SO1&productId=01"
				+ "&productName=%E8%AF%9D%E8%B4%B9&amount=1234&notifyUrl=http://n&notifyServer=http://s&sign=x")));
		// The missing SubPartnerId is only logged; the link still opens the login.
		assertTrue(ShadowLog.getLogsForTag("SchemePayController").stream().anyMatch(l -> "参数SubPartnerId不可为空".equals(l.msg)));
		// A pay link without the product name, amount, notify and sign fields starts nothing.
		assertNull(shadowOf(link("jfpal://open.jfpal.com/pay?partnerId=P0001&orderId=SO2&productId=01")).getNextStartedActivity());
		login(login, "13800000000", "654321");
		// A wrong password gets the server's refusal toast, which arrives asynchronously.
		assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast("登录密码错误")));
		login(login, "13800000000", "123456");
		Intent toMethod = opened(login);
		PayInfo p = (PayInfo) toMethod.getSerializableExtra("payInfo");
		// All fields are joined into one string so that a single mismatch shows every value:
		// branch type 2, merchant id, amount 1234, P0001, the decoded product name and the phone
		// saved as member1.
		assertEquals(CommonPayMethodActivity.class.getName() + " 2 0009000009 1234 P0001 话费 13800000000",
				toMethod.getComponent().getClassName() + " " + p.getBranchType() + " " + p.getMerchantId() + " "
						+ p.getTransactAmount() + " " + p.getOrderDesc() + " " + p.getProductType() + " "
						+ AppRun.settings().getString("member1", ""));
	}

	@Test
	public void oauthLinkLogsInThenShowsThePartnerAndItsScopesAndAuthorizesToItsRedirectLink() throws Exception {
		OauthLoginActivity login = start(opened(link(OAUTH)));
		// The login names the partner, whose name comes from the server.
		assertTrue(AppRun.visibleTexts(login).contains("登录后将授权“易购商城”使用您的账号信息"));
		login(login, "13800000000", "123456");
		OauthActivity oauth = start(opened(login));
		// The login stores a 32-character token.
		assertTrue(AppRun.settings().getString("token", "").length() == 32);
		assertTrue(AppRun.visibleTexts(oauth).containsAll(java.util.Arrays.asList("授权登录", "易购商城", "身份信息", "账号信息")));
		// The partner icon fails to load, so a toast appears and the default image is shown.
		assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast("ICON加载失败！")));
		ImageView icon = (ImageView) oauth.findViewById(R.id.iv_parenter_icon);
		assertEquals(R.drawable.wxqrdefault, shadowOf(icon.getDrawable()).getCreatedFromResId());
		oauth.findViewById(R.id.btn_oauth).performClick();
		// The return link is the decoded redirect link followed by client_id, a 32-character
		// request_token, and return_param and sign from the incoming link.
		assertTrue(opened(oauth).getDataString().matches("partner://oauth\\?client_id=P0001&request_token=\\w{32}&return_param=r1&sign=s1"));
	}

	@Test
	public void oauthSendsTheRedirectLinkAndReturnParamWholeAndHandsTheParamBackWhole() throws Exception {
		// The settings mark the user as logged in, so the link goes straight to the authorization
		// screen.
		AppRun.settings().edit().putBoolean("isLogin", true).putString("BINDPHONENUM", "13800000000").commit();
		// The redirect link gets its own query "s=1&" and return_param gets an encoded "&x=2", so
		// both hold characters that must survive the round trip.
		OauthActivity oauth = start(opened(link(OAUTH.replace("oauth%3F", "oauth%3Fs%3D1%26").replace("r1", "r1%26x%3D2"))));
		oauth.findViewById(R.id.btn_oauth).performClick();
		Uri back = opened(oauth).getData();
		Uri sent = Uri.parse(ShadowLog.getLogsForTag("封装的requestURL").get(0).msg);
		assertEquals("partner://oauth?s=1& r1&x=2 1 r1&x=2", sent.getQueryParameter("redirect_url") + " "
				+ sent.getQueryParameter("return_param") + " " + back.getQueryParameter("s") + " " + back.getQueryParameter("return_param"));
	}

	@Test
	public void oauthGoesToTheLoginWhenNotSignedInOrRefusedAndItsLoginChecksThePhoneAndPassword() throws Exception {
		// The settings say logged in, but with this phone the authorization is refused and leads
		// to the login with "用户未登录".
		AppRun.settings().edit().putBoolean("isLogin", true).putString("BINDPHONENUM", "13700000000").commit();
		OauthActivity oauth = start(opened(link(OAUTH)));
		oauth.findViewById(R.id.btn_oauth).performClick();
		OauthLoginActivity login = start(opened(oauth));
		assertTrue(ShadowToast.showedToast("用户未登录"));
		// Each case gives the phone, the password and the toast expected: an invalid 154 number is
		// rejected before the password is checked, while 137, 145, 177 and 182 numbers pass and
		// fail on the empty password.
		String[][] cases = { { "15412345678", "1", "请输入正确的手机号码" }, { "13700000000", "", "请输入登录密码" },
				{ "14512345678", "", "请输入登录密码" }, { "17712345678", "", "请输入登录密码" }, { "18212345678", "", "请输入登录密码" } };
		for (String[] c : cases) {
			login(login, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		login(login, "13700000000", "1");
		assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast("登录失败！")));
		// A refused login shows "登录失败！" and starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void pageLinkOpensTheScreenConfiguredForItsIdAndOtherLinksNothing() throws Exception {
		// Page id 10002 opens the train query screen.
		assertEquals(TrainQueryActivity.class.getName(), opened(link("jfpal://page?id=10002")).getComponent().getClassName());
		String page = "file:///android_asset/web/www/40001/www/index.html";
		// Id 10005 opens a web screen, which must load the decoded url unchanged.
		Activity web = start(opened(link("jfpal://page?id=10005&url=" + Uri.encode(page))));
		assertEquals(page, shadowOf(AppRun.webView(web.getWindow().getDecorView())).getLastLoadedUrl());
		for (String other : new String[] { "jfpal://page?id=99999", "jfpal://open.jfpal.com/refund" }) {
			SchemeActivity s = link(other);
			// An unknown page id and an unknown path both finish the scheme screen without
			// starting anything.
			assertTrue(s.isFinishing() && shadowOf(s).getNextStartedActivity() == null);
		}
	}
}
