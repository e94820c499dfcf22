/*
 * Static on/off state for network location. checkEnabled can only move status to 1. A failed check
 * leaves status as it was, so a later check can still turn it on.
 */
package com.belbetra.locationex.b;

import android.content.Context;

import com.belbetra.locationex.util.LocationUtil;

/**
 * 网络定位开关：status -1 待检查，1 开启，其它关闭；每1000次请求重新检查
 */
public class LocationSwitch {
    public static int status = -1;
    public static int requestCount = 0;

    /**
     * lbs可用时开启；不可用时保持待检查，下次再查
     */
    public static boolean checkEnabled(Context context) {
        boolean enabled = LocationUtil.isLbsEnabled(context);
        if (enabled) {
            status = 1;
        }
        return enabled;
    }
}
