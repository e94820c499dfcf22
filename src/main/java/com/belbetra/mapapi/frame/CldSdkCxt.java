/*
 * Static holders for the application Context and the data directory. Callers set them and read
 * them back without checks, and appPath stays null until it is set.
 */
package com.belbetra.mapapi.frame;

import android.content.Context;

/**
 * SDK上下文：应用上下文和数据目录
 */
public class CldSdkCxt {
	private static Context appContext;
	private static String appPath;

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static void setAppPath(String path) {
		appPath = path;
	}

	/**
	 * 数据目录，未指定时为空(取存储卡默认目录)
	 */
	public static String getAppPath() {
		return appPath;
	}
}
