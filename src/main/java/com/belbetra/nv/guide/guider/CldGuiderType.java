/*
 * Two guidance modes passed to CldGuiderBuilder.createNavigator.
 */
package com.belbetra.nv.guide.guider;

/**
 * 诱导类型：真实导航 / 模拟导航
 */
public enum CldGuiderType {
	REAL, SIMULATE
}
