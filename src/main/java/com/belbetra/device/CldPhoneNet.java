/*
 * Answers network questions from the active connection's NetworkInfo, fetched fresh on each call
 * through the context CldBase holds; the type code and the Wi-Fi test both come from FlowMonitor's
 * encoding.
 */
package com.belbetra.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belbetra.base.CldBase;
import com.belbetra.net.FlowMonitor;

/**
 * 手机网络状态
 */
public class CldPhoneNet {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) CldBase.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return null != info && info.isConnected();
    }

    /**
     * 网络类型，编码见 FlowMonitor.getNetworkType
     */
    public static int getNetworkType() {
        return FlowMonitor.getNetworkType(getActiveNetworkInfo());
    }

    public static boolean isWifiConnected() {
        return FlowMonitor.NET_WIFI == getNetworkType();
    }
}
