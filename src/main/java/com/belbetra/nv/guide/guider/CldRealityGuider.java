/*
 * Before each base read of guidance info, optionally refreshes the engine location. When the
 * result asks for a replan, it starts a yawing replan whose callbacks feed GuideCityRecorder's
 * counters and, on success, trigger a forced re-read and a Bundle notification to observers.
 */
package com.belbetra.nv.guide.guider;

import android.os.Bundle;

import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.guide.observer.GuideObserverManager;
import com.belbetra.nv.guide.record.GuideCityRecorder;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.listener.IYawingRePlanListener;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;

/**
 * 真实导航诱导器：每次请求诱导信息前检查是否偏航，偏航则重算路
 */
public class CldRealityGuider extends CldGuider {

	/**
	 * When false, requests skip both the location refresh and the replan check.
	 */
	protected boolean isLocRefresh = true;

	/**
	 * Holds the latest refresh result; it keeps its earlier value while isLocRefresh is false.
	 */
	protected HPLocAPI.HPLocRefreshResult locRefreshResult;

	private IYawingRePlanListener yawingListener = new IYawingRePlanListener() {

		@Override
		public void onYaWingRePlanRouteStart() {
			GuideCityRecorder.getInstance().onReplanStart();
		}

		@Override
		public void onYaWingRePlanRouteSuccess() {
			yaWingRePlanRouteSuccess(null);
		}

		@Override
		public void onYaWingRePlanRouteFailed(int errCode) {
			GuideCityRecorder.getInstance().onReplanFailed(errCode);
		}
	};

	@Override
	protected int onCreat() {
		return super.onCreat();
	}

	@Override
	public HPGuidanceAPI.HPGDInfo requestNewGuideInfomation() {
		if (isLocRefresh) {
			locRefreshResult = GuideRouteInfoManager.getLocRefreshResult();
			if (locRefreshResult != null && locRefreshResult.blNeedToReplan) {
				CldLog.i(CldRoute.routeLogTag, "yawing replan...");
				CldRoute.yawingReplanRoute(locRefreshResult, yawingListener, true);
			}
		}
		return super.requestNewGuideInfomation();
	}

	/**
	 * 偏航重算成功：按新路线刷新诱导信息并通知观察者
	 */
	public void yaWingRePlanRouteSuccess(Bundle bundle) {
		GuideRouteInfoManager.getGuideInfo(true);
		// Passing a Bundle rather than HPGDInfo lets observers tell a completed replan from a
		// periodic update; null becomes an empty Bundle.
		GuideObserverManager.getInstance().notifyGuideInfo(bundle != null ? bundle : new Bundle());
	}
}
