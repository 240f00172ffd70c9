/*
 * Checks the request and sign strings NetShoppingEx builds for each shop action, and PartnerInfo's
 * derived order remark, clear and clone. Which fields enter the strings depends on the action
 * name.
 */
package com.vallanor.impay.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The shop request strings and the partner order. */
@RunWith(RobolectricTestRunner.class)
public class OrderDataTest {

	@Test
	public void shopRequestAndSignStringsFollowTheAction() {
		NetShoppingEx shop = new NetShoppingEx();
		shop.setProductType("3");
		shop.setSmallType("12");
		// The request string joins "&amp;name=value" pairs for the action's fields, and the sign
		// string joins only the values: "3" and "12" give "312".
		assertEquals("&amp;productType=3&amp;smallType=12", shop.getRequestStr("MallqueryProductBySmallType"));
		assertEquals("312", shop.getRequestStrToSign("MallqueryProductBySmallType"));
		// An action without fields, or an unknown action, gives an empty string.
		assertEquals("", shop.getRequestStr("MallqueryProduct"));
		assertEquals("", shop.getRequestStr("Unknown"));

		shop.setProducts("p1");
		shop.setTransAmount("100");
		// The unset addressId appears as the literal text "null" in both strings.
		assertTrue(shop.getRequestStr("MalljfpaySubmitPayInfo").startsWith("&amp;products=p1&amp;amount=100&amp;addressId=null"));
		assertTrue(shop.getRequestStrToSign("MalljfpaySubmitPayInfo").startsWith("p1100null"));
	}

	@Test
	public void partnerOrderRemarkClearAndClone() {
		PartnerInfo partner = new PartnerInfo();
		partner.setOrder_id("1001");
		partner.setPartner_id("7");
		partner.setOrderRemark("ignored");
		// The remark is derived from order id and partner id, so the set value is ignored: "1001"
		// and "7" give "1001#7".
		assertEquals("1001#7", partner.getOrderRemark());

		partner.getParams().add(new HashMap<String, Object>());
		PartnerInfo copy = (PartnerInfo) partner.clone();
		// The clone is shallow: the params list is the same object in both.
		assertSame(partner.getParams(), copy.getParams());

		partner.setFeeCode("68");
		// Clear empties the order id but keeps the fee code, and the earlier clone keeps its own
		// order id.
		partner.clear();
		assertNull(partner.getOrder_id());
		assertEquals("68", partner.getFeeCode());
		assertEquals("1001", copy.getOrder_id());
	}
}
