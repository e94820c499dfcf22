/*
 * Lazily created singleton whose two queries read GuideRouteInfoManager: real navigation means a
 * guider exists and simulation is off, and emulation means a guider exists and simulation is on.
 */
package com.belbetra.navisdk.utils;

import com.belbetra.nv.guide.GuideRouteInfoManager;

/**
 * 导航状态记录：是否正在真实导航 / 模拟导航
 */
public class CldGuideRecord {

	private static CldGuideRecord instance;

	public static synchronized CldGuideRecord getInStance() {
		if (instance == null) {
			instance = new CldGuideRecord();
		}
		return instance;
	}

	public boolean isNaviStatu() {
		return GuideRouteInfoManager.isInNavi();
	}

	public boolean isNaviEmulate() {
		return GuideRouteInfoManager.isInEmulate();
	}
}
