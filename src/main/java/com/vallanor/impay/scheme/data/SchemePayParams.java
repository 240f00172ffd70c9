package com.vallanor.impay.scheme.data;

import java.io.Serializable;

/**
 * The order a partner hands in through a scheme pay link. Every String field has a getter, which
 * SchemePayController's check reads by reflection.
 */
public class SchemePayParams implements Serializable {

	private static final long serialVersionUID = 1L;
	private String partnerId;
	private String subPartnerId;
	private String orderId;
	private String productId;
	private String productName;
	private String amount;
	private String notifyUrl;
	private String notifyServer;
	private String sign;
	private int payBranch;

	public String getPartnerId() {
		return partnerId;
	}

	public String getSubPartnerId() {
		return subPartnerId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getAmount() {
		return amount;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getNotifyServer() {
		return notifyServer;
	}

	public String getSign() {
		return sign;
	}

	public void setPayBranch(int payBranch) {
		this.payBranch = payBranch;
	}
}
