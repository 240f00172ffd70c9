package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallanor.impay.AppRun;
import com.vallanor.impay.tinyshop.MyTinyShopActivity;
import com.vallanor.impay.ui.AccountUIBottom2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.PaymentServer;

/**
 * The account page against the stand-in server's starting data: 13800000000 has ¥1000.00 of which
 * ¥700.00 is available, and one withdrawal card (ICBC); 13900000000 has nothing and no card.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManageActivityTest {
	private PaymentServer server;
	private AccountManageActivity activity;

	@Before
	public void startServer() throws Exception {
		// A new server for each test starts again from the starting data and points the settings
		// at itself.
		server = AppRun.startServer("stubs/standin/server-data.json");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Only creates the activity, so a test can hook views before start; the settings are committed
	 * first so they are already stored when the activity is created.
	 */
	private ActivityController<AccountManageActivity> create(String phone, String authFlag) {
		AppRun.settings().edit().putString("BINDPHONENUM", phone).putString("authFlag", authFlag)
				.putString("realName", "张三").commit();
		ActivityController<AccountManageActivity> screen = Robolectric.buildActivity(AccountManageActivity.class).create();
		activity = screen.get();
		return screen;
	}

	private void open(String phone, String authFlag) {
		create(phone, authFlag).start().postCreate(null).resume().visible();
	}

	/**
	 * Searches depth-first and returns the first text view whose whole text equals the given one,
	 * or null.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts the view after the label (in the same panel) is given from now on. */
	private List<String> amountsAfter(String label) {
		// Expects the amount view to follow its label directly inside the same parent.
		TextView tv = find(activity.getWindow().getDecorView(), label);
		ViewGroup panel = (ViewGroup) tv.getParent();
		final List<String> shown = new ArrayList<String>();
		((TextView) panel.getChildAt(panel.indexOfChild(tv) + 1)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		// The list is live and keeps growing after this method returns.
		return shown;
	}

	/** Waits with the clock moving on, as answers are handled a second after they come. */
	private static boolean waitFor(BooleanSupplier condition) throws Exception {
		return AppRun.waitFor(() -> {
			// Moves the main looper clock on by 100 ms each round so that delayed messages come
			// due; AppRun.waitFor repeats this for up to ten seconds of real time.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	/** Taps the entry (or runs the helper) and waits for the screen it opens. */
	private Intent opened(Runnable tap) throws Exception {
		tap.run();
		// peek leaves the intent in place; getNextStartedActivity then removes it, so the next
		// call sees a later one.
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		return shadowOf(activity).getNextStartedActivity();
	}

	private Runnable entry(final String name) {
		return () -> find(activity.getWindow().getDecorView(), name).performClick();
	}

	@Test
	public void balancesCountUpToTheServersAmountsBesideTheMiddlePanelAndTheFourEntries() throws Exception {
		// The watchers go on before start so that the first shown value, 0.00, is caught.
		ActivityController<AccountManageActivity> controller = create("13800000000", "2");
		List<String> top = amountsAfter("可用余额(元)");
		List<String> middle = amountsAfter("结余营业收入(元)");
		controller.start().postCreate(null).resume().visible();
		assertTrue(waitFor(() -> middle.contains("1000.00") && top.contains("700.00")));
		assertEquals("0.00", top.get(0));
		// The second values are a thirtieth of the final amounts: 700.00 / 30 = 23.33 and 1000.00
		// / 30 = 33.33.
		assertEquals("23.33", top.get(1));
		assertEquals("700.00", top.get(top.size() - 1));
		assertEquals("33.33", middle.get(1));
		assertEquals("1000.00", middle.get(middle.size() - 1));
		assertTrue(AppRun.visibleTexts(activity).containsAll(Arrays.asList(
				"请在收款后,30天内转出营业收入", "交易记录", "普提货款", "我的福店", "提款账户")));
	}

	@Test
	public void withdrawalOpensTheWithdrawalScreenWithTheBoundCardAndBalances() throws Exception {
		open("13800000000", "3");
		Intent it = opened(entry("普提货款"));
		assertEquals("publicPay", it.getStringExtra("drawMoney"));
		assertEquals("100000", it.getStringExtra("cashAmt"));
		assertEquals("70000", it.getStringExtra("cashAvailableAmt"));
		BusinessToCashActivity2 screen = Robolectric.buildActivity(BusinessToCashActivity2.class, it).setup().get();
		assertTrue(AppRun.visibleTexts(screen).contains("中国工商银行 622202*********3445"));
	}

	@Test
	public void entriesPassOnlyTheirAuthFlagsToTheirScreens() throws Exception {
		// each rule once: records for every flag, withdrawal for 3 and B, the shop and the account for 2, 3 and B
		Object[][] cases = { { "0", entry("交易记录"), TransactionRecordActivity.class },
				{ "3", entry("普提货款"), BusinessToCashActivity2.class }, { "2", (Runnable) AccountUIBottom2::accountOutBalance, null },
				{ "2", entry("我的福店"), MyTinyShopActivity.class }, { "1", entry("提款账户"), null } };
		for (Object[] c : cases) {
			open("13800000000", (String) c[0]);
			// Cleared for each case so that a dialog from an earlier case cannot make the null
			// check fail or the showing check pass.
			ShadowAlertDialog.reset();
			Runnable tap = (Runnable) c[1];
			// A null screen class means that, for that flag, the entry must show an alert dialog
			// instead of opening a screen.
			if (c[2] != null) {
				assertEquals(((Class<?>) c[2]).getName(), opened(tap).getComponent().getClassName());
				assertNull(ShadowAlertDialog.getLatestAlertDialog());
			} else {
				tap.run();
				assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			}
		}
	}

	@Test
	public void theRealNameDialogOpensTheFormOrTheStatusScreenByFlag() throws Exception {
		String[] flags = { "0", "1", "4", "5" };
		// null marks flag 5, which opens the status screen instead of the form; true and false are
		// the readOnlyFlag the form must receive.
		Boolean[] readOnly = { false, true, true, null };
		for (int i = 0; i < flags.length; i++) {
			open("13800000000", flags[i]);
			entry("我的福店").run();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("需先完成实名认证后方可建立福店", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work the click posted so that the started intent is recorded.
			ShadowLooper.idleMainLooper();
			Intent it = shadowOf(activity).getNextStartedActivity();
			if (readOnly[i] == null) {
				assertEquals(RealNameAuthStatusActivity.class.getName(), it.getComponent().getClassName());
			} else {
				assertEquals(FillUserInfoActivity.class.getName(), it.getComponent().getClassName());
				// The default is the opposite of the expected value, so a missing extra fails the
				// check.
				assertEquals(readOnly[i], it.getBooleanExtra("readOnlyFlag", !readOnly[i]));
			}
		}
	}

	@Test
	public void withNoBoundCardWithdrawalGoesToBindingAndTheAccountListsOnlyWithdrawalCards() throws Exception {
		open("13900000000", "B");
		Intent it = opened(entry("普提货款"));
		assertEquals(BankDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("publicPay", it.getStringExtra("drawMoney"));
		// For this user the balance-out helper opens a screen marked oncePay instead.
		assertEquals("oncePay", opened(AccountUIBottom2::accountOutBalance).getStringExtra("drawMoney"));

		// Reopens as the user who has a card; the list screen's texts must match this list exactly
		// and in layout order.
		open("13800000000", "2");
		it = opened(entry("提款账户"));
		assertTrue(it.getBooleanExtra("itemFailure", false));
		List<String> texts = AppRun.visibleTexts(Robolectric.buildActivity(RecvBankListActivity.class, it).setup().get());
		assertEquals(Arrays.asList("提款账户", "中国工商银行 622202*********3445", "bindType: 01", "cashAmt: 100000",
				"itemFailure: true", "realName: 张三"), texts);
	}

	@Test
	public void anUnknownUserSeesTheServersMessage() throws Exception {
		// This number is absent from the starting data, so the server's message for it must appear
		// as a toast.
		open("13700000000", "2");
		assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}
}
