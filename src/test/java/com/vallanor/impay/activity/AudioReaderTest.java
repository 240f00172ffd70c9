/*
 * Covers the audio card reader on the confirmation screen for a bank card balance query. Plugging
 * and unplugging is driven through headset broadcasts, and the tests check detection across audio
 * device types and each way a read can end: a PIN prompt, a detection or decode error, a timeout,
 * or a cancelled trade. SimulatedCard's static readerPresent and outcome decide how the reader
 * behaves, and setUp hands over a card with a numeric expiry before each test. stepUntil runs the
 * main looper one message at a time, so a text that only shows briefly during detection can still
 * be observed.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.shangshuapay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.PaymentServer;
import standin.SimulatedCard;

/** The audio reader in the headset jack, its detection and how a read can end. */
@RunWith(RobolectricTestRunner.class)
public class AudioReaderTest {
	/**
	 * The three screen texts checked in several tests: reader not plugged in, reader not
	 * recognised, and card read failed.
	 */
	private static final String NOT_PLUGGED = "请插入刷卡器";
	private static final String DETECT_ERROR = "未能识别刷卡器，请拔出后重新插入";
	private static final String DECODE_ERROR = "读卡失败，请重新刷卡";
	private PaymentServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.startServer("stubs/standin/server-data.json");
		AppRun.settings().edit().putString("BINDPHONENUM", "13800000000").commit();
		// This card reads cleanly unless a test sets an outcome or hands over a different card.
		SimulatedCard.hand(new SimulatedCard("6222020200112233445", "2812", "ZHANG/SAN", "123456", null));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * A balance query carries no amount or merchant. Its order id is all zeros.
	 */
	private static ConfirmScreen openBalanceQuery() {
		PayInfo payInfo = new PayInfo();
		payInfo.setDoAction("BankCardBalance");
		payInfo.setOrderId("0000000000000000");
		payInfo.setPhoneNum("13800000000");
		return ConfirmScreen.open(payInfo);
	}

	/** Runs the main looper's messages one by one until the condition holds. */
	private static boolean stepUntil(BooleanSupplier condition) {
		// The loop is capped at 100 messages, so a condition that never holds gives false instead
		// of spinning forever. The condition is checked before each message, so the stepping stops
		// at the first message after which it holds.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return condition.getAsBoolean();
	}

	@Test
	public void pluggingDetectsAndReadsAndUnpluggingAsksForTheReader() throws Exception {
		// nothing in the jack when the screen opens: the headset state the screen hears first
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		// With the reader absent and the jack reported empty, the screen opens on the not-plugged
		// text.
		SimulatedCard.readerPresent = false;
		ConfirmScreen screen = openBalanceQuery();
		assertTrue(screen.waitForText(NOT_PLUGGED));

		SimulatedCard.readerPresent = true;
		screen.plugReader(1);
		// The detecting text is replaced by the PIN hint once the read succeeds, so it is caught
		// by stepping rather than by a later wait.
		assertTrue(stepUntil(() -> AppRun.visibleTexts(screen.activity).contains("正在检测AU1音频刷卡器，请稍候…")));
		assertTrue(screen.waitForText("请输入银行卡密码（6位数字，无密码可不填）"));

		SimulatedCard.readerPresent = false;
		// Unplugging takes the screen back to the not-plugged text and removes the PIN prompt.
		screen.plugReader(0);
		assertTrue(screen.waitForText(NOT_PLUGGED));
		assertFalse(AppRun.visibleTexts(screen.activity).contains("请输入银行卡密码（6位数字，无密码可不填）"));
	}

	@Test
	public void autoDetectionTriesTheNextAudioTypeAndKeepsTheOneFound() throws Exception {
		SimulatedCard.readerPresent = false;
		// The reader is absent at first, so auto-detection fails on its first type and moves to
		// the next one. Once the adapter reaches 8196 the reader becomes present, the read times
		// out, and 8196 is left saved as device_type in settings.
		SimulatedCard.outcome = SimulatedCard.Outcome.TIMEOUT;
		ConfirmScreen screen = openBalanceQuery();
		screen.plugReader(1);
		assertTrue(stepUntil(() -> CommonPayConfirmActivity.adapter.getDeviceType() == 8196));
		SimulatedCard.readerPresent = true;
		assertTrue(screen.waitForText("操作超时，请重新插入刷卡器"));
		assertEquals(8196, AppRun.settings().getInt("device_type", 0));
	}

	@Test
	public void detectErrorComesAfterEveryAudioTypeOrAtOnceWithoutAutoDetection() throws Exception {
		SimulatedCard.readerPresent = false;
		ConfirmScreen auto = openBalanceQuery();
		auto.plugReader(1);
		assertTrue(auto.waitForText(DETECT_ERROR));
		// With the reader never present, auto-detection tries each type, and the error appears
		// only after the last one, 8208.
		assertEquals("the last audio type", 8208, CommonPayConfirmActivity.adapter.getDeviceType());
		auto.close();

		// With auto-detection off, only the saved type 8197 is tried, and the error appears
		// without moving to another type.
		AppRun.settings().edit().putBoolean("SP_SWIPER_AUTO_DETECT", false).putInt("device_type", 8197).commit();
		ConfirmScreen chosen = openBalanceQuery();
		chosen.plugReader(1);
		assertTrue(chosen.waitForText(DETECT_ERROR));
		assertEquals(8197, CommonPayConfirmActivity.adapter.getDeviceType());
		// The help button on the detection error opens the reader detection help screen.
		chosen.click(R.id.btn_help);
		assertEquals(SwiperDetectHelpActivity.class.getName(),
				shadowOf(chosen.activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void decodeErrorsShowTheirViewAndACancelledTradeClosesTheScreen() throws Exception {
		SimulatedCard.outcome = SimulatedCard.Outcome.DECODE_ERROR;
		ConfirmScreen failed = openBalanceQuery();
		failed.plugReader(1);
		assertTrue(failed.waitForText(DECODE_ERROR));
		failed.close();

		// An expiry containing a letter is reported as a decode error, just like a failed read.
		SimulatedCard.hand(new SimulatedCard("6222020200112233445", "28A2", "ZHANG/SAN", "123456", null));
		ConfirmScreen badExpiry = openBalanceQuery();
		badExpiry.plugReader(1);
		assertTrue("an expiry date that is not digits", badExpiry.waitForText(DECODE_ERROR));
		badExpiry.close();

		// A cancelled trade finishes the screen and leaves the cancellation toast.
		SimulatedCard.outcome = SimulatedCard.Outcome.CANCEL;
		ConfirmScreen cancelled = openBalanceQuery();
		cancelled.plugReader(1);
		assertTrue(AppRun.waitFor(() -> cancelled.activity.isFinishing()));
		assertEquals("交易取消", ShadowToast.getTextOfLatestToast());
	}
}
