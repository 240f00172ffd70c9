package com.vallanor.impay.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.vallanor.impay.activity.CommonPayMethodActivity;
import com.vallanor.impay.data.PartnerInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.CryptoUtils;

/**
 * The pay-method screen of the SDK flow: the partner's order (partnerInfo, amount in yuan) goes
 * through the pay tools and the confirm screen as on CommonPayMethodActivity. When the confirm
 * screen ends the payment, its result is broadcast to the partner as jfsdk_result ("0000" paid,
 * "0001" not), signed as SDKMangerActivity signs it.
 */
public class CommonPayMethodSDKActivity extends CommonPayMethodActivity {

	@Override
	public void create(Bundle savedInstanceState) {
		PartnerInfo partnerInfo = (PartnerInfo) getIntent().getSerializableExtra("partnerInfo");
		PayInfo order = new PayInfo();
		order.setProductType(partnerInfo.getPartner_id());
		order.setOrderDesc(partnerInfo.getOrder_id());
		order.setTransactAmount(partnerInfo.getAmount());
		order.setMerchantId(partnerInfo.getMerchant_id());
		order.setProductId(partnerInfo.getProduct_id());
		order.setOrderRemark(partnerInfo.getOrderRemark());
		order.setFromSDK(true);
		order.setPartnerInfo(partnerInfo);
		getIntent().putExtra("payInfo", order);
		super.create(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PAYCONFIRM && resultCode != RESULT_CANCELED) {
			SDKResult sdkResult = new SDKResult();
			sdkResult.setResult_status(resultCode == 129 ? "0000" : "0001");
			sdkResult.setRemark(getString(resultCode == 129 ? R.string.msg_success_pay : R.string.msg_sdk_pay_fail));
			sdkResult.setSign("SIGN_KEY_PLACEHOLDER");
			sdkResult.setSign(CryptoUtils.getInstance().EncodeDigest(sdkResult.getResultJson().getBytes()));
			sendBroadcast(new Intent("jfsdk_result").putExtra("result", sdkResult.getResultJson()));
		}
	}
}
