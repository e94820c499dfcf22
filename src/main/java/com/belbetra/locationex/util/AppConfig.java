/*
 * Singleton facade whose getMcc and isLbsSupported forward to b.AppConfig. Only the Context passed
 * to the first getInstance call is used to fetch the delegate; later Contexts are ignored.
 */
package com.belbetra.locationex.util;

import android.content.Context;

/**
 * 与 b.AppConfig 是同一配置，实现在 b.AppConfig
 */
public class AppConfig {
    private static AppConfig instance = null;
    private final com.belbetra.locationex.b.AppConfig config;

    private AppConfig(Context context) {
        config = com.belbetra.locationex.b.AppConfig.getInstance(context);
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    public String getMcc(Context context) {
        return config.getMcc(context);
    }

    public boolean isLbsSupported(String mcc) {
        return config.isLbsSupported(mcc);
    }
}
