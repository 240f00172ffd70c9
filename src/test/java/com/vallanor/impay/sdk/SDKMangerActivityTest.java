/*
 * Follows a jfsdk link through SDKService into SDKMangerActivity, which queries the order from a
 * stub server and either opens the pay-method screen or broadcasts a signed failure. Results go
 * out as broadcasts with action jfsdk_result, and the test concatenates them in order to check
 * what has been sent. The pay-method screen builds a PayInfo carrying the partner's order and
 * turns activity result codes into paid or failed broadcasts.
 */
package com.vallanor.impay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.vallanor.impay.AppRun;
import com.vallanor.impay.data.PartnerInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.PaymentServer;

/** The SDK entry: a jfsdk: link through the service, the order query and the SDK pay-method screen. */
@RunWith(RobolectricTestRunner.class)
public class SDKMangerActivityTest {
	private PaymentServer server;

	@Before
	public void startServer() throws Exception {
		server = AppRun.startServer("stubs/standin/server-data.json");
		// A bound phone is stored before each test.
		AppRun.settings().edit().putString("BINDPHONENUM", "13800000000").commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** SDKMangerActivity as the service that the link's view intent reaches opens it. */
	private static SDKMangerActivity manager(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		assertEquals(SDKService.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveService(view, 0).serviceInfo.name);
		// The service receives the link and starts the manager from the application context, so
		// the started intent is read from the application's shadow and used to build the manager.
		Robolectric.buildService(SDKService.class, view).create().startCommand(0, 1);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(SDKMangerActivity.class, opened).setup().get();
	}

	private static Intent opened(Activity a) throws InterruptedException {
		assertTrue(AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}

	/** The results broadcast as jfsdk_result so far. */
	private static String results() {
		StringBuilder sb = new StringBuilder();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Only broadcasts with action jfsdk_result contribute, each as its result extra.
			sb.append("jfsdk_result".equals(sent.getAction()) ? sent.getStringExtra("result") : "");
		}
		return sb.toString();
	}

	@Test
	public void linkedOrderIsQueriedAndOpensThePayMethodWithItsFeeCodeAndAnUnknownOneIsBroadcastSignedAsFailed()
			throws Exception {
		SDKMangerActivity manager = manager("jfsdk://pay?partner_id=P0001&merchant_id=0009000009&order_id=SDK0001&amount=1");
		PartnerInfo order = (PartnerInfo) opened(manager).getSerializableExtra("partnerInfo");
		// The amount 12.34 and fee code 68 come from the server's order, not from the link's
		// amount=1.
		assertEquals("P0001 SDK0001 12.34 68", order.getPartner_id() + " " + order.getOrder_id() + " " + order.getAmount()
				+ " " + order.getFeeCode());
		// The found order goes to the pay method with nothing broadcast, and the manager finishes.
		assertTrue(manager.isFinishing() && results().isEmpty());

		SDKMangerActivity other = manager("jfsdk://pay?partner_id=P0001&merchant_id=0009000010&order_id=SDK0001&amount=1");
		assertTrue(AppRun.waitFor(other::isFinishing));
		// The unknown merchant gets status 0001 and "订单不存在" broadcast with a 40-character hex
		// sign, and the manager finishes.
		assertEquals("{\"result_status\":\"0001\",\"remark\":\"订单不存在\",\"sign\":\"6FD29433D7A6A872204DA3B3A124623EA5852A9D\"}",
				results());
	}

	@Test
	public void payMethodOrdersThePartnersOrderAndBroadcastsOnlyAPaymentAsPaid() throws Exception {
		// Gson reads the unquoted JSON names and values leniently.
		PartnerInfo partner = new Gson().fromJson("{partner_id:P0001,order_id:SDK0001,merchant_id:'0009000009',amount:'12.34'}",
				PartnerInfo.class);
		Intent intent = new Intent().putExtra("partnerInfo", partner);
		CommonPayMethodSDKActivity method = Robolectric.buildActivity(CommonPayMethodSDKActivity.class, intent).setup().get();
		assertTrue(AppRun.visibleTexts(method).containsAll(Arrays.asList("P0001", "￥12.34", "SDK0001")));
		method.findViewById(R.id.btn_pay_method_next).performClick();
		Intent toConfirm = opened(method);
		// The remark passed to confirmation joins order id and partner id as "SDK0001#P0001".
		assertEquals("SDK0001#P0001", ((PayInfo) toConfirm.getSerializableExtra("payInfo")).getOrderRemark());
		// A cancel broadcasts nothing, so the failure for result code 131 is the first result.
		shadowOf(method).receiveResult(toConfirm, Activity.RESULT_CANCELED, null);
		shadowOf(method).receiveResult(toConfirm, 131, null);
		assertTrue(results().startsWith("{\"result_status\":\"0001\",\"remark\":\"支付失败\""));
		shadowOf(method).receiveResult(toConfirm, 129, null);
		// Result code 129 appends a success with status 0000 and a 40-character uppercase hex sign
		// after the failure.
		assertTrue(results().matches(".*\\}\\{\"result_status\":\"0000\",\"remark\":\"支付成功\",\"sign\":\"[0-9A-F]{40}\"}"));
	}
}
