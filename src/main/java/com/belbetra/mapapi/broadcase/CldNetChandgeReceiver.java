/*
 * For each broadcast it receives, calls authenticate with a null first argument if the phone
 * reports a network connection. When there is no connection it does nothing.
 */
package com.belbetra.mapapi.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.navisdk.CldNaviAuthManager;

/**
 * 网络变化广播：网络连上后，上次鉴权失败的重新鉴权
 */
public class CldNetChandgeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CldPhoneNet.isNetConnected()) {
			CldNaviAuthManager.getInstance().authenticate(null, context);
		}
	}
}
