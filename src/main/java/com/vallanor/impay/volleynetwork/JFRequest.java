/*
 * Posts name/value pairs as one XML form field to the server address stored in the app's settings,
 * and fetches plain URLs by GET, both through one Volley queue built on first use. post builds the
 * XML with RequestString, drops its "requestXml=" prefix, and routes each answer by its result
 * code to the ResListener callbacks. get hands back the raw body. Neither call retries, and each
 * waits up to thirty seconds.
 */
package com.vallanor.impay.volleynetwork;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.vallanor.impay.activity.JfpalApplication;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends requests to the payment server (its address is the server_url setting) on one Volley
 * queue; answers arrive on the main thread.
 */
public class JFRequest {
	private static final int TIMEOUT_MS = 30000;
	private static RequestQueue queue;

	/**
	 * Synchronized so that two first calls on different threads cannot build two queues; the queue
	 * is built on the application context, not the caller's.
	 */
	private static synchronized RequestQueue getQueue() {
		if (queue == null) {
			queue = Volley.newRequestQueue(JfpalApplication.getInstance());
		}
		return queue;
	}

	/**
	 * Posts the pairs as the requestXml form field. A "0000" answer goes to onSucceed; any other
	 * code, an unreadable answer or a network failure (code "") goes to onError.
	 */
	public static void post(final Context context, List<String[]> list, final ResListener listener) {
		// Read on every call, so a changed server_url setting applies from the next request;
		// Constants.SERVER_URL is used when none is stored.
		String url = context.getSharedPreferences(Constants.SETTINGS, Context.MODE_PRIVATE)
				.getString(Constants.KEY_SERVER_URL, Constants.SERVER_URL);
		String form = new RequestString().getRequestString(context, list);
		final Map<String, String> params = new HashMap<String, String>();
		// The first "=" ends the "requestXml=" prefix, so the value is the bare XML; Volley
		// form-encodes it again under the same name.
		params.put("requestXml", form.substring(form.indexOf("=") + 1));
		LogUtil.printInfo("JFRequest", url + " " + params);
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				IpayXMLData xmlData;
				try {
					xmlData = IpayXMLData.parse(response);
				} catch (Exception e) {
					listener.onError("", context.getString(R.string.msg_error_net_no_response));
					return;
				}
				// A missing respCode gives null, which does not equal "0000", so such an answer
				// goes to onFailure.
				if (IpayXMLData.SUCCESS.equals(xmlData.getResultValue())) {
					listener.onSucceed(xmlData);
				} else {
					listener.onFailure(xmlData);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError("", context.getString(R.string.msg_error_net_no_response));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		// 30000 ms timeout, zero retries and a backoff multiplier of 1, so each post is sent once.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		getQueue().add(request);
	}

	/**
	 * Fetches the URL and hands the body text on.
	 */
	public static void get(String url, final SchemeResListener listener) {
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.onSucceed(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(error, String.valueOf(error.getMessage()));
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		getQueue().add(request);
	}
}
