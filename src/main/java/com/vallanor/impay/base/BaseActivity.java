package com.vallanor.impay.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.activity.UserInstructionActivity;
import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.customdialog.Effectstype;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * Base of the screens: the title bar, the settings, the payment in progress and the request
 * cycle. A screen collects pairs with initNetwork and AddHashMap, then startAction posts them with
 * payInfo's doAction as the application; the answer reaches handleResult, a failure onError.
 */
public abstract class BaseActivity extends FragmentActivity {
	/** Name of the screen created last. */
	public static String TAG = "BaseActivity";
	public SharedPreferences mSettings;
	public PayInfo payInfo;
	protected IpayXMLData mEXMLData;
	private JMap requestMap = new JMap();
	private Custom9LoadDialogBuilder loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
		mSettings = getSharedPreferences(Constants.SETTINGS, Context.MODE_PRIVATE);
		payInfo = new PayInfo();
		payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
	}

	protected abstract void handleResult(IpayXMLData xmlData);

	/**
	 * Called for a failure code (with the answer) or a network error (with an empty answer and an
	 * empty code); shows the message.
	 */
	public void onError(IpayXMLData xmlData, String errorCode, String errorMsg) {
		toast(errorMsg);
	}

	public void initTitle(int titleId) {
		initTitle(getString(titleId));
	}

	public void initTitle(String title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}

	/** Starts a new request: the pairs collected before are dropped. */
	public void initNetwork() {
		requestMap = new JMap();
	}

	public void AddHashMap(String name, String value) {
		requestMap.putValues(name, value);
	}

	/**
	 * Shows the loading dialog with the message and posts the collected pairs as the application
	 * payInfo.getDoAction(). The pairs are used up.
	 */
	public void startAction(String message, boolean cancelable) {
		startAction(message, cancelable, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				mEXMLData = xmlData;
				handleResult(xmlData);
			}

			@Override
			public void onFailure(IpayXMLData xmlData) {
				BaseActivity.this.onError(xmlData, xmlData.getResultValue(), xmlData.getResultMessage());
			}

			@Override
			public void onError(String code, String message) {
				BaseActivity.this.onError(new IpayXMLData(), code, message);
			}
		});
	}

	/** The same request, its answer going to the listener once the loading dialog is closed. */
	protected void startAction(String message, boolean cancelable, final ResListener listener) {
		JMap request = new JMap();
		request.putValues("application", payInfo.getDoAction());
		request.list.addAll(requestMap.list);
		requestMap = new JMap();
		openLoadDialog(message, cancelable);
		JFRequest.post(this, request.list, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				cancelLoadDialog();
				listener.onSucceed(xmlData);
			}

			@Override
			public void onFailure(IpayXMLData xmlData) {
				cancelLoadDialog();
				listener.onFailure(xmlData);
			}

			@Override
			public void onError(String code, String message) {
				cancelLoadDialog();
				listener.onError(code, message);
			}
		});
	}

	/** The loading dialog (not named showLoadDialog: PayLoginActivity has a private one of that name). */
	public void openLoadDialog(String message, boolean cancelable) {
		cancelLoadDialog();
		loadDialog = Custom9LoadDialogBuilder.getInstance(this);
		loadDialog.setStartAnim(Effectstype.Slidetop);
		loadDialog.setEndAnim(Effectstype.Slidetop1);
		loadDialog.setLoadMessage(message);
		loadDialog.isCancelable(cancelable);
		loadDialog.show();
	}

	public void cancelLoadDialog() {
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

	/** Ends what the screen has under way: the loading dialog is closed. */
	public void clear() {
		cancelLoadDialog();
	}

	protected void toast(int msgId) {
		toast(getString(msgId));
	}

	protected void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void unregisterBaseReceiver(BroadcastReceiver receiver) {
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	/**
	 * Makes the user instruction of this type reachable from the title bar's instruction button;
	 * showNow opens it at once as well.
	 */
	public void showUserInstructionByType(final String type, boolean showNow) {
		View button = findViewById(R.id.btn_instruction);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserInstruction(type);
			}
		});
		if (showNow) {
			openUserInstruction(type);
		}
	}

	private void openUserInstruction(String type) {
		Intent intent = new Intent(this, UserInstructionActivity.class);
		intent.putExtra("INTRO_CODE", type);
		startActivity(intent);
	}
}
