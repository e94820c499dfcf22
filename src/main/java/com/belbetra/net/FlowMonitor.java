/*
 * Classifies the active network into single-bit codes and keeps a process-wide count of non-Wi-Fi
 * traffic against a limit. getNetworkType first asks getConnectionType whether a connection
 * exists, then splits Wi-Fi, mobile (through getMobileType on the subtype) and everything else.
 * recordFlow, isFlowExhausted and the limit accessors share the two static counters under the
 * class lock.
 */
package com.belbetra.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型与移动数据流量统计
 */
public class FlowMonitor {
    /** 无网络 */
    public static final int NET_NONE = -1;
    /** 其它有线等网络 */
    public static final int NET_OTHER = 1;
    public static final int NET_WIFI = 2;
    /** 4G及以上 */
    public static final int NET_4G = 4;
    public static final int NET_3G = 8;
    public static final int NET_2G = 16;

    /** 移动数据流量上限，缺省60M */
    private static long flowLimit = 62914560L;
    /** 已用移动数据流量 */
    private static long mobileFlow = 0;

    public static int getNetworkType(NetworkInfo info) {
        if (getConnectionType(info) == NET_NONE) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return getMobileType(info.getSubtype());
        }
        return NET_OTHER;
    }

    /**
     * 连接类型（ConnectivityManager.TYPE_*），未连接为-1
     */
    public static int getConnectionType(NetworkInfo info) {
        // Null or disconnected info gives -1; otherwise the raw ConnectivityManager type is
        // returned, not one of this class's codes.
        return null == info || !info.isConnected() ? NET_NONE : info.getType();
    }

    /**
     * 移动网络类型，编码同 getNetworkType
     */
    public static String getNetType(TelephonyManager tm) {
        // Returns the code as decimal text; for example, UMTS gives "8".
        return String.valueOf(getMobileType(tm.getNetworkType()));
    }

    private static int getMobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN: case TelephonyManager.NETWORK_TYPE_GSM:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A: case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA: case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA: case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD: case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NET_3G;
            // Any subtype not listed, including an unknown one, counts as NET_4G.
            default:
                return NET_4G;
        }
    }

    /**
     * 流量统计标签：不含参数的地址
     */
    public static String tagFor(String url) {
        int query = url.indexOf('?');
        // Drops everything from the first '?': "/a/b?x=1" gives "/a/b", and a URL without '?' is
        // returned unchanged.
        return query < 0 ? url : url.substring(0, query);
    }

    public static synchronized void recordFlow(int netType, long up, long down) {
        // Every type except NET_WIFI is counted, including NET_NONE and NET_OTHER.
        if (NET_WIFI != netType) {
            mobileFlow += up + down;
        }
    }

    public static synchronized boolean isFlowExhausted() {
        // Reached once usage equals the limit; only recordFlow changes the counter, so raising the
        // limit is the only shown way to clear this.
        return mobileFlow >= flowLimit;
    }

    public static synchronized long getFlowLimit() {
        return flowLimit;
    }

    public static synchronized void setFlowLimit(long limit) {
        flowLimit = limit;
    }
}
