/*
 * Reads SDK settings from the Android environment: the auth key from the application's manifest
 * meta-data through PackageManager, and screen density from the app context stored in
 * CldNvBaseEnv, which must be set before getDisplayScale runs.
 */
package com.belbetra.navisdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belbetra.nv.env.CldNvBaseEnv;

/**
 * SDK工具：鉴权码、屏幕密度
 */
public class CldNaviSdkUtils {
	/** 鉴权码在 AndroidManifest.xml 的 application 下以此名的 meta-data 给出 */
	public static final String AUTH_KEY_META_NAME = "com.belbetra.navisdk.API_KEY";

	/**
	 * 读取 meta-data 中的鉴权码
	 * @return 鉴权码，未配置时为空串
	 */
	public static String getAuthValue(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// Bundle.getString returns null for an absent or non-String value, so both cases fall
			// through to the empty string.
			if (null != metaData && null != metaData.getString(AUTH_KEY_META_NAME)) {
				return metaData.getString(AUTH_KEY_META_NAME);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 屏幕密度
	 */
	public static float getDisplayScale() {
		return CldNvBaseEnv.getAppContext().getResources().getDisplayMetrics().density;
	}
}
