/*
 * A mutable holder of one payment's fields, mostly strings, with plain getters and setters and no
 * checks, so any field may be null until a screen sets it. It is Serializable so it can be written
 * out whole, and Cloneable so a screen can take its own copy to change.
 */
package com.vallanor.impay.data;

import com.vallanor.impay.scheme.data.SchemePayParams;

import java.io.Serializable;

/**
 * The payment in progress, handed from screen to screen: the signed-in user's phone, the action
 * to send, the order, the card and the pay tool.
 */
public class PayInfo implements Serializable, Cloneable {

	/**
	 * Kept fixed so an instance serialized before fields are added or removed still reads back,
	 * with the missing fields at their defaults, instead of failing with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String balanceValue;
	private int branchType;
	private String cardId;
	private String cardIdx;
	private String cardNo;
	private String cardNum;
	private String cardPwd;
	private String cardType;
	private String doAction;
	private String merchantId;
	private String orderId;
	private String payTool;
	private String phoneNum;
	private String productId;
	private String pwd;
	/**
	 * CXiangyuanSwiper encodes this value with MoneyEncoder.encodeForSwiper and sends it to the
	 * reader as the swipe amount.
	 */
	private String realAmt;
	private String transactAmount;
	private String dateSlip;
	/**
	 * Reads false until setFromSDK is called; branchType likewise starts at 0.
	 */
	private boolean fromSDK;
	private String IMEI;
	private String merchantName;
	private String orderDesc;
	private String orderRemark;
	private String orderRemarkHash;
	private String orgOrderNo;
	private String partnerId;
	/**
	 * Like sParams below, this is an object reference, so serializing a PayInfo that holds one
	 * needs its type to be Serializable as well, or writing throws NotSerializableException.
	 */
	private PartnerInfo partnerInfo;
	private String productType;
	private String sysType;
	private String systemId;
	private String timeSlip;
	private String transLogNo;
	/**
	 * Shared, not copied, by clone: a change made to it through a copy also shows in the original,
	 * and the same holds for partnerInfo.
	 */
	private SchemePayParams sParams;

	public String getBalanceValue() {
		return balanceValue;
	}

	public void setBalanceValue(String balanceValue) {
		this.balanceValue = balanceValue;
	}

	public int getBranchType() {
		return branchType;
	}

	public void setBranchType(int branchType) {
		this.branchType = branchType;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardIdx() {
		return cardIdx;
	}

	public void setCardIdx(String cardIdx) {
		this.cardIdx = cardIdx;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getCardPwd() {
		return cardPwd;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getDoAction() {
		return doAction;
	}

	public void setDoAction(String doAction) {
		this.doAction = doAction;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPayTool() {
		return payTool;
	}

	public void setPayTool(String payTool) {
		this.payTool = payTool;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getRealAmt() {
		return realAmt;
	}

	public void setRealAmt(String realAmt) {
		this.realAmt = realAmt;
	}

	public String getTransactAmount() {
		return transactAmount;
	}

	public void setTransactAmount(String transactAmount) {
		this.transactAmount = transactAmount;
	}

	public void setDateSlip(String dateSlip) {
		this.dateSlip = dateSlip;
	}

	public void setFromSDK(boolean fromSDK) {
		this.fromSDK = fromSDK;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public String getOrderRemark() {
		return orderRemark;
	}

	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}

	public void setOrderRemarkHash(String orderRemarkHash) {
		this.orderRemarkHash = orderRemarkHash;
	}

	public void setOrgOrderNo(String orgOrderNo) {
		this.orgOrderNo = orgOrderNo;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setPartnerInfo(PartnerInfo partnerInfo) {
		this.partnerInfo = partnerInfo;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setSysType(String sysType) {
		this.sysType = sysType;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public void setTimeSlip(String timeSlip) {
		this.timeSlip = timeSlip;
	}

	public void setTransLogNo(String transLogNo) {
		this.transLogNo = transLogNo;
	}

	/**
	 * The scheme payment's parameters, or null when they were never set.
	 */
	public SchemePayParams getsParams() {
		return sParams;
	}

	public void setsParams(SchemePayParams sParams) {
		this.sParams = sParams;
	}

	/**
	 * A shallow copy from Object.clone: primitive fields and String references are copied, which
	 * is enough for the strings because they are immutable, while the object fields point to the
	 * same objects as the original. The result is an Object that callers cast to PayInfo.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable; the AssertionError turns it
			// into an error instead of a checked exception that callers must handle.
			throw new AssertionError(e);
		}
	}
}
