package com.vallanor.impay.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vallanor.impay.data.PartnerInfo;
import com.vallanor.impay.utils.LinkParams;

/**
 * The start of the SDK flow: a partner's page hands in a jfsdk: link, e.g.
 * jfsdk://pay?partner_id=P0001&merchant_id=0009000009&order_id=SDK0001&amount=12.34&user_phone_number=13800000000
 * (the host is the SDK method, the query names are PartnerInfo's fields), as a view intent. The
 * order goes into a PartnerInfo and SDKMangerActivity opens with it.
 */
public class SDKService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PartnerInfo partnerInfo = LinkParams.read(intent.getData(), PartnerInfo.class);
		partnerInfo.setSdk_method(intent.getData().getHost());
		Intent manager = new Intent(this, SDKMangerActivity.class);
		manager.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		manager.putExtra("partnerInfo", partnerInfo);
		startActivity(manager);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
