/*
 * Collects the inputs of the online mall's requests through setters and turns them, per action
 * name, into two strings: a request parameter string and a string to be signed. Both builders
 * branch on the same action names and read the same fields in the same order, so each field must
 * be set before the builder for its action is called. A field that was never set is written as the
 * text "null". Each result is also kept in a field and logged before it is returned.
 */
package com.vallanor.impay.data;

import com.vallanor.impay.utils.LogUtil;

import java.io.Serializable;

/** 
 * 网上商城类
 */

public class NetShoppingEx implements Serializable {
	private String productType;
	private String smallType;
	private String searchName;
	private String pageIndex;
	
	private String barCode;
	private String products;
	
	
	private String amount;
	private String addressId;
	private String contact;
	private String phone;
	private String province;
	private String detailAddress;
	private String postalCode;
	private String remark;
	
	
	private String reqStr;
	private String reqStrToSign;
	
	
	/**
	 * Builds the parameter string sent with the request for the given action, one
	 * "&amp;name=value" pair per field. MallqueryProduct takes no parameters, and an unknown
	 * action also gives an empty string.
	 */
	public String getRequestStr(String doAction)
	{
		
		// Reset on every call so an unknown action does not return the string built for an earlier
		// action.
		reqStr = "";
		
		/* 拼接请求参数串 */
		
		if ("MallqueryProductByBarCode".equals(doAction))
		{
			reqStr = "&amp;barCode=" + barCode;
		}
		else if ("MallqueryProduct".equals(doAction))
		{
			reqStr = "";
		}
		else if ("MallqueryProductByType".equals(doAction))
		{
			reqStr = "&amp;productType=" + productType;
		}
		else if ("MallqueryProductBySmallType".equals(doAction))
		{
			// For example, productType "A" and smallType "3" give
			// "&amp;productType=A&amp;smallType=3".
			reqStr = "&amp;productType=" + productType;
			reqStr += "&amp;smallType=" + smallType;
		}
		else if ("MallselectProduct".equals(doAction))
		{
			reqStr = "&amp;searchName=" + searchName;
			reqStr += "&amp;pageIndex=" + pageIndex;
		}
		else if ("MallproductTransExpenses".equals(doAction))
		{
			reqStr = "&amp;products=" + products;
		}
		else if ("MalljfpaySubmitPayInfo".equals(doAction))
		{
			
			// Payment submission sends all nine order fields, in the same order that
			// getRequestStrToSign joins them.
			reqStr = "&amp;products=" + products;
			reqStr += "&amp;amount=" + amount;
			reqStr += "&amp;addressId=" + addressId;
			reqStr += "&amp;contact=" + contact;
			reqStr += "&amp;phone=" + phone;
			reqStr += "&amp;province=" + province;
			reqStr += "&amp;detailAddress=" + detailAddress;
			reqStr += "&amp;postalCode=" + postalCode;
			reqStr += "&amp;remark=" + remark;
		}

		
		LogUtil.printInfo(reqStr);
		
		return reqStr;
	}
	
	/**
	 * Returns the same values getRequestStr uses for the same action, joined with no names or
	 * separators, so the small-type example above gives "A3". MallqueryProduct and an unknown
	 * action give an empty string.
	 */
	public String getRequestStrToSign(String doAction)
	{
		
		reqStrToSign = "";
		
		/* 获得签名串 */
		
		if ("MallqueryProductByBarCode".equals(doAction))
		{
			reqStrToSign = barCode;
		}
		else if ("MallqueryProduct".equals(doAction))
		{
			reqStrToSign = "";
		}
		else if ("MallqueryProductByType".equals(doAction))
		{
			reqStrToSign = productType;
		}
		else if ("MallqueryProductBySmallType".equals(doAction))
		{
			reqStrToSign = productType;
			reqStrToSign += smallType;
		}
		else if ("MallselectProduct".equals(doAction))
		{

			// searchName and pageIndex are joined directly, so "shoes" with page "2" gives
			// "shoes2".
			reqStrToSign = searchName;
			reqStrToSign += pageIndex;
			
		}
		else if ("MallproductTransExpenses".equals(doAction))
		{
			reqStrToSign = products;
		}
		else if ("MalljfpaySubmitPayInfo".equals(doAction))
		{
			reqStrToSign = products;
			reqStrToSign += amount;
			reqStrToSign += addressId;
			reqStrToSign += contact;
			reqStrToSign += phone;
			reqStrToSign += province;
			reqStrToSign += detailAddress;
			reqStrToSign += postalCode;
			reqStrToSign += remark;
		}

		
		LogUtil.printInfo(reqStrToSign);
		
		return reqStrToSign;
	}
	
	public void setProductType(String productType)
	{
		this.productType = productType;
	}
	
	public void setSmallType(String smallType)
	{
		this.smallType = smallType;
	}
	
	
	public void setSearchName(String searchName)
	{
		this.searchName = searchName;
	}
	
	public void setPageIndex(String pageIndex)
	{
		this.pageIndex = pageIndex;
	}
	
	public void setBarCode(String barCode)
	{
		this.barCode = barCode;
	}
	
	public void setProducts(String products)
	{
		this.products = products;
	}
	
	
	/**
	 * Stores the value in amount, which only the MalljfpaySubmitPayInfo action reads.
	 */
	public void setTransAmount(String amount)
	{
		this.amount = amount;
	}
	
	public void setAddressId(String addressId)
	{
		this.addressId = addressId;
	}
	
	public void setContact(String contact)
	{
		this.contact = contact;
	}
	
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	
	public void setProvince(String province)
	{
		this.province = province;
	}
	
	public void setDetailAddress(String detailAddress)
	{
		this.detailAddress = detailAddress;
	}
	
	
	public void setPostalCode(String postalCode)
	{
		this.postalCode = postalCode;
	}
	
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
}
