/*
 * Lazily created singleton of location settings; getInstance ignores its Context. util.AppConfig
 * forwards getMcc and isLbsSupported here. LocationUtil.isLbsEnabled feeds the current MCC from
 * getMcc into isLbsSupported to decide whether network location is possible.
 */
package com.belbetra.locationex.b;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belbetra.locationex.codec.LocationUtils;

/**
 * 应用的定位配置。util.AppConfig 指向本类
 */
public class AppConfig {
    private static AppConfig instance = null;

    private AppConfig() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * 应用标识：包名
     */
    public String getAppKey(Context context) {
        return context.getPackageName();
    }

    /**
     * GPS坐标是否转为cld017（GCJ-02加固定偏移）。定位服务器的结果和"gcj02"选项都按cld017处理，
     * 所以每个应用都要转换
     */
    public boolean isOffsetRequired(String appKey) {
        return true;
    }

    public static String getAppInfo(Context context) {
        return context.getPackageName();
    }

    public static String getSdkInfo() {
        // For example, a release string of "10" gives "android10".
        return "android" + Build.VERSION.RELEASE;
    }

    /**
     * 当前网络的MCC，无网络运营商时为""
     */
    public String getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) LocationUtils.getSystemService(context,
                Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager yields "", which isLbsSupported rejects. Otherwise element 0
        // of getMccMnc is taken as the MCC.
        return tm == null ? "" : LocationUtils.getMccMnc(tm)[0];
    }

    /**
     * 定位服务器只覆盖中国大陆（MCC 460）
     */
    public boolean isLbsSupported(String mcc) {
        return "460".equals(mcc);
    }
}
