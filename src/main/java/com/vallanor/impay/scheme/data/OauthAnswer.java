package com.vallanor.impay.scheme.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An answer of the OAuth server, read by Gson: {"resp_code":"0000","resp_msg":...,"data":{...}};
 * "0000" is success, data is absent on a failure.
 */
public class OauthAnswer implements Serializable {
	private static final long serialVersionUID = 1L;
	private String resp_code;
	private String resp_msg;
	private HashMap<String, String> data;

	public String getResp_code() {
		return resp_code;
	}

	public String getResp_msg() {
		return resp_msg;
	}

	public HashMap<String, String> getData() {
		return data;
	}
}
