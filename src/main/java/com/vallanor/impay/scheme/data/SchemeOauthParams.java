package com.vallanor.impay.scheme.data;

import com.vallanor.impay.scheme.controller.SchemeConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * What an oauth link brings (its query names are the field names): the partner (client_id), the
 * link the partner is answered on (redirect_url, ending where its parameters start), the value to
 * hand back (return_param), the requested scopes (scope: keys of SchemeConfig.OAUTH_SCOPE joined
 * by commas) and the partner's sign; session_id is the OAuth login's session.
 */
public class SchemeOauthParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private String client_id;
	private String redirect_url;
	private String return_param;
	private String scope;
	private String sign;
	private String session_id;

	public String getClient_id() {
		return client_id;
	}

	public String getRedirect_url() {
		return redirect_url;
	}

	public String getReturn_param() {
		return return_param;
	}

	/** The requested scopes the app knows, in the link's order: rows of scopeKey and scopeValue (its name). */
	public ArrayList<HashMap<String, String>> getScope() {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		SchemeConfig config = SchemeConfig.getInstance();
		for (String key : (scope == null ? "" : scope).split(",")) {
			if (config.containsOauthScope(key)) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("scopeKey", key);
				row.put("scopeValue", config.getOauthScope(key));
				rows.add(row);
			}
		}
		return rows;
	}

	public String getSign() {
		return sign;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
}
