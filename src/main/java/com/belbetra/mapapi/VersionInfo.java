/*
 * Returns fixed SDK version strings; getApiVersion adds a "()" suffix when timeLimited is set,
 * which starts false and is never changed in this class.
 */
package com.belbetra.mapapi;

/**
 * 地图api接口版本类
 */
public class VersionInfo {

	private static boolean timeLimited = false;

	/**
	 * 返回api版本号
	 */
	public static String getApiVersion() {
		if (timeLimited) {
			return "2_2_8()";
		} else {
			return "2_2_8";
		}
	}

	/**
	 * 返回版本描述
	 */
	public static String getVersionDesc() {
		return "careland_android_sdk";
	}
	
	/**
	 * 返回SDK包名
	 */
	public static String getKitName(){
		String kitName = "CldNaviSDK_v2_2_8";
		return kitName;
	}

	/**
	 * 判断是否为限时版本
	 */
	public static boolean isTimeLimit() {
		return timeLimited;
	}
	
	
}
