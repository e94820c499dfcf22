/*
 * Base guider: requestNewGuideInfomation reads fresh HPGDInfo into a new object and keeps it in
 * navInfo only when the engine returns 0, so a failed read hands back the last good result.
 * onCreat resets that cache to an empty object.
 */
package com.belbetra.nv.guide.guider;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPGuidanceAPI;

/**
 * 诱导器基类：向引擎请求当前诱导信息并保留最近一次的结果
 */
public class CldGuider {

	protected HPGuidanceAPI.HPGDInfo navInfo = new HPGuidanceAPI.HPGDInfo();

	protected int onCreat() {
		navInfo = new HPGuidanceAPI.HPGDInfo();
		return 0;
	}

	public int doCreate() {
		return onCreat();
	}

	public boolean doDestroy() {
		return true;
	}

	/**
	 * 从引擎取最新诱导信息（总/剩余距离和时间）
	 */
	public HPGuidanceAPI.HPGDInfo requestNewGuideInfomation() {
		HPGuidanceAPI.HPGDInfo info = new HPGuidanceAPI.HPGDInfo();
		if (CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().getGDInfo(false, info) == 0) {
			navInfo = info;
		}
		return navInfo;
	}

	public HPGuidanceAPI.HPGDInfo getNavigationInfomation() {
		return navInfo;
	}
}
