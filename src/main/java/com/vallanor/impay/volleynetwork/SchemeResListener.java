package com.vallanor.impay.volleynetwork;

import com.android.volley.VolleyError;

/**
 * Answer of a plain GET: the body text, or the network error.
 */
public interface SchemeResListener {
	void onSucceed(String strData);

	void onError(VolleyError error, String message);
}
