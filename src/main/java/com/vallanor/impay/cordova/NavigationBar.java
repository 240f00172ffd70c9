/*
 * A Cordova plugin that lets web pages drive the native title bar. execute sends each action name
 * to a handler. Handlers that change views find the view on the calling thread and change it
 * inside runOnUiThread. The title and the "btn_add" right button are updated this way. init and
 * show only echo back a non-empty string argument.
 */
package com.vallanor.impay.cordova;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.base.DroidBaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NavigationBar extends CordovaPlugin {

	private TextView tv_title;
	private Button rightBtn;
	private String title;
	private String rightTitle;

	/**
	 * An unknown action returns false, so Cordova treats it as an invalid action.
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean bSuccess = true;

		if (action.equals("init")) {
			init(args, callbackContext);
		} else if (action.equals("show")) {
			show(args, callbackContext);
		} else if (action.equals("setTitle")) {

			setTitle(args, callbackContext);
		} else if (action.equals("setupLeftButton")) {

			setupLeftButton(args, callbackContext);
		} else if (action.equals("hideRightButton")) {

			hideRightButton(args, callbackContext);
		} else if (action.equals("setupRightButton")) {

			setupRightButton(args, callbackContext);
		} else {
			LogUtil.printInfo("==== Unknown Navigation Bar action: " + action + "=========");
			bSuccess = false;
		}

		return bSuccess;
	}

	/**
	 * 显示标题
	 */
	private void setTitle(JSONArray args, CallbackContext callbackContext) throws JSONException {
	String title = args.getString(0);
		// The lookup returns null if the current layout has no tv_title, and the null check below
		// then skips the update.
		tv_title = (TextView)cordova.getActivity().findViewById(R.id.tv_title);
		
		cordova.getActivity().runOnUiThread(new Runnable() {			
			public void run() {
				if (tv_title != null) {
					tv_title.setText(title);
				}
			}
		});

		// Success is sent right away, before the UI-thread runnable has set the text.
		callbackContext.success();
	}

	private void setupLeftButton(JSONArray args, CallbackContext callbackContext) throws JSONException {
		// not implemented
		args.getString(0);
		args.getString(1);
		args.getJSONObject(2);
	}

	private void setupRightButton(JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Arguments 1 and 2 must be present, or getString/getJSONObject throw JSONException, even
		// though their values are not used.
		rightTitle = args.getString(0);
		args.getString(1);
		args.getJSONObject(2);
		rightBtn = (Button)cordova.getActivity().findViewById(R.id.btn_add);
		cordova.getActivity().runOnUiThread(new Runnable() {			
			public void run() {
				if (rightBtn != null) {
					if (!StringUtils.isBlank(rightTitle)){
						rightBtn.setText(rightTitle);
						rightBtn.setVisibility(View.VISIBLE);
						// Longer labels get a smaller font: "Done" (4 characters) is set to 12,
						// and "OK" (2 characters) to 16.
						if (rightTitle.length() > 2) {
							rightBtn.setTextSize(12);
						} else {
							rightBtn.setTextSize(16);
						}
						((DroidBaseActivity)NavigationBar.this.cordova.getActivity()).setButtonListener(rightBtn);
					} else {
						// A blank or null title hides the button but keeps its layout space
						// (INVISIBLE, not GONE).
						rightBtn.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		// The requested title is echoed back at once, whether or not the button exists.
		callbackContext.success(rightTitle);
	}

	private void hideRightButton(JSONArray args, CallbackContext callbackContext) throws JSONException {
		rightBtn = (Button)cordova.getActivity().findViewById(R.id.btn_add);		
		cordova.getActivity().runOnUiThread(new Runnable() {			
			public void run() {
				if (rightBtn != null) {
					// Clearing the text as well as hiding it means a later show does not reuse the
					// old label.
					rightBtn.setText("");
					rightBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		callbackContext.success("");
	}

	private void init(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String message = args.getString(0);
		// Succeeds by echoing the argument; an empty string goes to error instead.
		if (message != null && message.length() > 0) {
			callbackContext.success(message);
		} else {
			callbackContext.error("Expected one non-empty string argument.");
		}
	}

	private void show(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String message = args.getString(0);
		if (message != null && message.length() > 0) {
			callbackContext.success(message);
		} else {
			callbackContext.error("Expected one non-empty string argument.");
		}
	}
}
