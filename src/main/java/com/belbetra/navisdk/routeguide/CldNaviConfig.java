package com.belbetra.navisdk.routeguide;

/**
 * 导航界面参数
 */
public class CldNaviConfig {
	/**
	 * boolean：true 真实导航，false 模拟导航
	 */
	public static final String KEY_NAVIMODEL_RELNAVI = "navimodel_relnavi";
}
