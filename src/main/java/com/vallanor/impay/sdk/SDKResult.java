package com.vallanor.impay.sdk;

import com.google.gson.Gson;

/**
 * The result the SDK flow broadcasts to the partner (jfsdk_result):
 * {"result_status":"0000","remark":...,"sign":...}; "0000" paid, "0001" not.
 */
public class SDKResult {
	private String result_status;
	private String remark;
	private String sign;

	public void setResult_status(String result_status) {
		this.result_status = result_status;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getResultJson() {
		return new Gson().toJson(this);
	}
}
