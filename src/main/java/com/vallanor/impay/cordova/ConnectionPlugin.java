/*
 * Forwards a web page's "safeAjax" request into the host activity's native request path. The
 * second argument's "application" field picks which extra fields are copied into the activity's
 * parameter map. The work runs on the UI thread in a fixed order: the activity's network layer is
 * set up, the action name is stored on its PayInfo, and parameters are added. Then
 * startActionForJson sends the request with a wait message, and the Cordova callback receives the
 * response.
 */
package com.vallanor.impay.cordova;

import com.vallanor.impay.base.DroidBaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionPlugin extends CordovaPlugin {

	String url;

	/**
	 * Only "safeAjax" is handled; returning false for any other action lets Cordova report it as
	 * an invalid action.
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		if (action.equals("safeAjax")) {
			safeAjax(args, callbackContext);
			return true;
		}
		return false;
	}

	private void safeAjax(final JSONArray args, final CallbackContext callbackContext) throws JSONException {

		// args.getString(0) and args.getJSONObject(1) throw JSONException before any UI work if
		// either argument is missing or has the wrong type.
		this.url = args.getString(0);
		final JSONObject data = args.getJSONObject(1);

		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The host activity must be a DroidBaseActivity, or this cast throws
				// ClassCastException on the UI thread.
				DroidBaseActivity activity = (DroidBaseActivity) cordova.getActivity();
				activity.initNetwork();
				PayInfo payInfo = activity.getPayInfo();
				try {
					// The cast needs a JSON string; a number or a missing key throws, and the
					// catch below handles it.
					String application = (String) data.get("application");
					LogUtil.printInfo("plungin application:" + application);
					if (!StringUtils.isBlank(application)) {
						payInfo.setDoAction(application);
						// These actions send no extra fields; only the action name set above
						// travels with the request.
						if (application.equals("GetLotteryCurrentPeriod")) {
						// Nothing
						} else if (application.equals("GetLotteryAwardNumber")) {
							activity.AddHashMap("lotteryId", data.getString("lotteryId"));
							activity.AddHashMap("queryFlag", data.getString("queryFlag"));
							activity.AddHashMap("offset", data.getString("offset"));
						} else if (application.equals("SaveLotteryBetOrder")) {
							activity.AddHashMap("realName", data.getString("realName"));
							activity.AddHashMap("certType", data.getString("certType"));
							activity.AddHashMap("certPid", data.getString("certPid"));
							activity.AddHashMap("periodId", data.getString("periodId"));
							activity.AddHashMap("lotteryId", data.getString("lotteryId"));
							activity.AddHashMap("bookPeriods", data.getString("bookPeriods"));
							activity.AddHashMap("totalAmt", data.getString("totalAmt"));
							activity.AddHashMap("betData", data.getString("betData"));
						} else if (application.equals("GetUserLotteryInfo")) {
						// Nothing
						} else if (application.equals("GetUserLotteryBetRecord")
								|| application.equals("GetAwardRecord")
								|| application.equals("GetUserLotterySuperAdd")) {
							// These three record queries share one paging field, "offset".
							activity.AddHashMap("offset", data.getString("offset"));
						} else if (application.equals("GetTrainNumberInfo")) {
							// Unlike getString, get plus a String cast fails on non-string values
							// such as numbers, so each of these fields must arrive as JSON
							// strings.
							activity.AddHashMap("outCity", (String) data.get("outCity"));
							activity.AddHashMap("arrCity", (String) data.get("arrCity"));
							activity.AddHashMap("timeQuantum", (String) data.get("timeQuantum"));
							activity.AddHashMap("mobileNo", (String) data.get("mobileNo"));
							activity.AddHashMap("outDate", (String) data.get("outDate"));
							activity.AddHashMap("trainType", (String) data.get("trainType"));
							// Paging and train number are always sent empty for this query.
							activity.AddHashMap("page", "");
							activity.AddHashMap("trainNo", "");
						}
					}
				} catch (Exception e) {
					// A failure is only printed, so the request below is still sent with whatever
					// fields were added before the exception. For example, if "queryFlag" is
					// missing, only "lotteryId" goes out.
					e.printStackTrace();
				}
				// This runs whether or not parameter parsing succeeded, and the response is
				// reported through callbackContext.
				activity.startActionForJson(activity.getResources().getString(R.string.msg_wait_to_query), true,
						callbackContext);
			}
		});
	}

}
