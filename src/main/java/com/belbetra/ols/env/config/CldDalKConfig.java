/*
 * Keeps one volatile server root; null is stored as empty, and getNaviSvrAC returns that same
 * root.
 */
package com.belbetra.ols.env.config;

/**
 * 云端服务配置：服务器地址是唯一的设置，由宿主(或测试)设置，代码中不写地址
 */
public class CldDalKConfig {
	/** 服务器根地址，如 http://host:port/ ；未设置时为空 */
	private static volatile String svrDomain = "";

	public static void setSvrDomain(String domain) {
		svrDomain = (null == domain) ? "" : domain;
	}

	public static String getSvrDomain() {
		return svrDomain;
	}

	/** 导航鉴权服务地址 */
	public static String getNaviSvrAC() {
		return svrDomain;
	}
}
