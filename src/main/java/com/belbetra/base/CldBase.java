/*
 * Holds the application context that other helpers fetch through getAppContext and sets up setting
 * storage; init must run first, and isInit only tells whether the context has been set.
 */
package com.belbetra.base;

import android.content.Context;

import com.belbetra.setting.CldSetting;

/**
 * 基础库入口：保存应用上下文，并初始化设置存储
 */
public class CldBase {
    private static Context appContext = null;

    public static boolean isInit() {
        return null != appContext;
    }

    public static void init(CldBaseParam param) {
        appContext = param.ctx.getApplicationContext();
        CldSetting.init();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
