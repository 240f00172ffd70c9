/*
 * Holds one partner order's details as string properties, a list of parameter maps and a default
 * fee code. getOrderRemark builds its value from the order and partner IDs rather than from the
 * stored remark. clone gives a shallow copy, and clear resets the order fields while keeping the
 * fee code, URL, remark, SDK credentials and params.
 */
package com.vallanor.impay.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PartnerInfo implements Serializable,Cloneable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Default fee code, which clear does not reset.
	 */
	private String feeCode = "67";
	
	
	public String getFeeCode() {
		return feeCode;
	}

	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}

	@Override
	public Object clone(){
		PartnerInfo u=null;
		try{  
        u=(PartnerInfo)super.clone();  
           }catch(CloneNotSupportedException e) {  
            e.printStackTrace();  
           }  
        return u;  
   }
	
	
	private String partner_id;
	private String product_id;
	private String sdk_method;
	/*
	 * 商户外部订单号字段
	 */
	private String order_id;
	/*
	 * 商户ID
	 */
	private String merchant_id;
	/*
	 * 用户手机号
	 */
	private String user_phone_number;
	/*
	 * 金额
	 */
	private String amount;
	/*
	 * 账单或充值链接
	 */
	private String orderURL;
	/*
	 * 备注信息
	 */
	private String orderRemark;
	
	private String sdk_user;
	private String sdk_sign_key;
	
	/**
	 * Starts as an empty list, and getParams hands out this same list, so changes made by a caller
	 * show up in this object and in its clones.
	 */
	ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();

	public String getSdk_user() {
		return sdk_user;
	}

	public void setSdk_user(String sdk_user) {
		this.sdk_user = sdk_user;
	}

	public String getSdk_sign_key() {
		return sdk_sign_key;
	}

	public void setSdk_sign_key(String sdk_sign_key) {
		this.sdk_sign_key = sdk_sign_key;
	}

	/**
	 * Ignores the orderRemark field: order_id "1001" and partner_id "P9" give "1001#P9", and an
	 * unset ID appears as "null".
	 */
	public String getOrderRemark() {
		return order_id+"#"+partner_id;
	}

	/**
	 * The value set here is only seen through toString.
	 */
	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}

	public String getOrderURL() {
		return orderURL;
	}

	public void setOrderURL(String orderURL) {
		this.orderURL = orderURL;
	}

	public ArrayList<HashMap<String, Object>> getParams() {
		return params;
	}

	public void setParams(ArrayList<HashMap<String, Object>> params) {
		this.params = params;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getUser_phone_number() {
		return user_phone_number;
	}

	public void setUser_phone_number(String user_phone_number) {
		this.user_phone_number = user_phone_number;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPartner_id() {
		return partner_id;
	}

	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getSdk_method() {
		return sdk_method;
	}

	public void setSdk_method(String sdk_method) {
		this.sdk_method = sdk_method;
	}
	
	/**
	 * Leaves feeCode, orderURL, orderRemark, sdk_user, sdk_sign_key and params unchanged.
	 */
	public void clear() {
		partner_id=null;
		product_id=null;
		sdk_method=null;
		amount =null;
		merchant_id=null;
		order_id=null;
		sdk_method=null;
		user_phone_number=null;
	}

	@Override
	public String toString() {
		return "PartnerInfo [feeCode=" + feeCode + ", partner_id=" + partner_id + ", product_id=" + product_id
				+ ", sdk_method=" + sdk_method + ", order_id=" + order_id + ", merchant_id=" + merchant_id
				+ ", user_phone_number=" + user_phone_number + ", amount=" + amount + ", orderURL=" + orderURL
				+ ", orderRemark=" + orderRemark + ", sdk_user=" + sdk_user + ", sdk_sign_key=" + sdk_sign_key
				+ ", params=" + params + "]";
	}
	
	
	
}
