/*
 * Reads the device IMEI from the telephony service and turns a null ID, or any exception such as a
 * missing permission or an uninitialized CldBase, into an empty string.
 */
package com.belbetra.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.belbetra.base.CldBase;

/**
 * 手机设备信息
 */
public class CldPhoneManager {

    /**
     * 设备IMEI，取不到时为空串
     */
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) CldBase.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return null == imei ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
