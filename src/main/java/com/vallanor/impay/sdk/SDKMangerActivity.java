/*
 * Runs an order enquiry for a payment request handed in by a calling app, then forwards it to the
 * payment-method screen. onCreate reads the PartnerInfo extra, copies it into payInfo and the
 * request parameters, and starts the "EnquiryOrder2" network action. handleResult merges the
 * server's order details back into the same PartnerInfo before passing it on. A parse failure goes
 * to onError, which broadcasts a signed failure result and closes the screen.
 */
package com.vallanor.impay.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PartnerInfo;
import com.vallanor.impay.protocol.EnquiryOrder2ResponseMessage;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.xml.IpayXMLData;

import org.json.simple.parser.ParseException;

public class SDKMangerActivity extends BaseActivity
{
     /**
      * Set from the launching intent in onCreate and updated in handleResult, so the object
      * forwarded carries the server's corrections.
      */
     PartnerInfo partnerInfo;

    @Override
    protected void handleResult(IpayXMLData xmlData)
    {
        // Only the enquiry action is handled; results for any other action are ignored.
        if ("EnquiryOrder2".equals(payInfo.getDoAction()))
        {
            EnquiryOrder2ResponseMessage enquiryOrderRsp = new EnquiryOrder2ResponseMessage();
            try
            {
                enquiryOrderRsp.parseResponse(xmlData.getJSONData());
                // A blank order status leaves the activity open with nothing forwarded and no
                // error reported.
                if (!StringUtil.isBlank(enquiryOrderRsp.getOrderStatus()))
                {
                    // Each field is overwritten only when the server returned it, so absent values
                    // keep what the caller supplied.
                    if(enquiryOrderRsp.getFeeCode() != null){
                        partnerInfo.setFeeCode(enquiryOrderRsp.getFeeCode());
                    }
                    if(enquiryOrderRsp.getOrderId() != null){
                        partnerInfo.setOrder_id(enquiryOrderRsp.getOrderId());
                    }
                    if(enquiryOrderRsp.getOrderAmt() != null){
                        partnerInfo.setAmount(enquiryOrderRsp.getOrderAmt());
                    }
                    Intent intent = new Intent(this, CommonPayMethodSDKActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("partnerInfo", partnerInfo);
                    intent.putExtras(b);
                    startActivity(intent);
                    // Finishing here keeps this screen out of the back stack behind the
                    // payment-method screen.
                    finish();
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                // The error code is passed as an empty string; onError ignores it and always
                // reports status "0001".
                onError(xmlData, "", String.valueOf(e));
            }
        }
    }
    
    @Override
    public void onError(IpayXMLData mEXMLData, String errorCode, String errorMsg)
    {
        Intent it=new Intent("jfsdk_result");
        SDKResult sdkResult = new SDKResult();
        CryptoUtils crypto = CryptoUtils.getInstance();
        sdkResult.setResult_status("0001");
        sdkResult.setRemark(errorMsg);
        // The signing key is placed in the sign field before the digest is computed
        sdkResult.setSign("SIGN_KEY_PLACEHOLDER");
        // The digest is taken over the JSON while the sign field holds the key, then replaces it,
        // so a receiver must rebuild the same JSON with the key to check it.
        String sign = crypto.EncodeDigest(sdkResult.getResultJson().getBytes());
        sdkResult.setSign(sign);
        it.putExtra("result",sdkResult.getResultJson());
        sendBroadcast(it);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initNetwork();
        partnerInfo = (PartnerInfo) getIntent().getSerializableExtra("partnerInfo");
        // Without a "partnerInfo" extra no enquiry starts and the activity stays open, empty.
        if(null != partnerInfo)
        {
            // The action must be set before startAction, since handleResult uses it to recognise
            // the response.
            payInfo.setDoAction("EnquiryOrder2");
            setPayInfo();
            AddHashMap("orderURL", partnerInfo.getOrderURL());
            AddHashMap("orderId", partnerInfo.getOrder_id());
            AddHashMap("merchantId", partnerInfo.getMerchant_id());
            AddHashMap("mobileNo", partnerInfo.getUser_phone_number());
            AddHashMap("orderAmt", partnerInfo.getAmount());
            if(partnerInfo.getSdk_method().equals("pay"))
            {
            }
            
            startAction(getResources().getString(R.string.msg_wait_to_query), false);
        }
    }
    
    private void setPayInfo()
    {
        // Most fields are read from a clone, but the remark is read from partnerInfo itself, and
        // payInfo keeps the reference to partnerInfo.
        PartnerInfo partner = (PartnerInfo) partnerInfo.clone();
        payInfo.setMerchantId(partner.getMerchant_id());
        payInfo.setTransactAmount(partner.getAmount());
        payInfo.setOrderId(partner.getOrder_id());
        payInfo.setFromSDK(true);
        payInfo.setPhoneNum(partner.getUser_phone_number());
        payInfo.setPartnerId(partner.getPartner_id());
        payInfo.setProductId(partner.getProduct_id());
        payInfo.setOrderRemark(partnerInfo.getOrderRemark());
        payInfo.setPartnerInfo(partnerInfo);
    }
    
}
