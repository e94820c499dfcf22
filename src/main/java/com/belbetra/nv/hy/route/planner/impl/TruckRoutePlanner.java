/*
 * Offline truck planner built on OfflineCarPlanner. It shares the weight handling, the -1200 check
 * and the result handling of the online truck planner, but does not request district limits after
 * success.
 */
package com.belbetra.nv.hy.route.planner.impl;

import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.hy.company.CompanyRouteManager;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.type.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.mode.OfflineCarPlanner;
import com.belbetra.ols.module.authcheck.CldKAuthcheckAPI;

import hmi.packages.HPOSALDefine;

public class TruckRoutePlanner extends OfflineCarPlanner {

	public TruckRoutePlanner(RoutePlanParam routePlanParam) {
		super(routePlanParam);
	}

	@Override
	public int plan() {
	    // The route is cleared before the flag and key check, so even a refused plan returning
	    // 24007 leaves no current route.
	    CldRoute.clearRoute();
		return (CldEngine.getInstance().flags & 4) == 4 
				&& CldKAuthcheckAPI.getInstance().getAkeyType() != 2
				? 24007 : super.plan();
	}

	@Override
	protected int checkParams() {
		int ret = super.checkParams();
		if (planParam.truckSetting == null) {
			ret = -1200;
		}
		return ret;
	}

	@Override
	protected void applyRouteResult() {
		CldLimitManager.getInstance().enterpriseAlongRouteWarning.clear();
		CompanyRouteManager.onRouteChanged();
		super.applyRouteResult();
	}

	@Override
	protected int doPlan() {
		HPOSALDefine.HPTruckSetting hpTruckSetting = planParam.truckSetting;
		if (hpTruckSetting != null) {
			// 按规避设置临时调整重量，设置完成后恢复原重量
			short fullweight = hpTruckSetting.iWeight;
			// The same weight rule as the online truck planner applies, and the original weight is
			// restored before super.doPlan runs.
			if (!planParam.isAvoidHighway && !planParam.isAvoidCity) {
				hpTruckSetting.iWeight = 1;
			}
			planApi.setParams(3, hpTruckSetting);
			planApi.setTruckCalcRouteRule(0);
			if (planParam.isAvoidHighway) {
				hpTruckSetting.iWeight = fullweight;
			} else {
				hpTruckSetting.iWeight = 1;
			}
			planApi.setTruckParams(hpTruckSetting);
			hpTruckSetting.iWeight = fullweight;
		}
		return super.doPlan();
	}

	@Override
	protected void onPlanSuccess() {
		// Only clears limit info; no district limit request follows.
		CldLimitManager.getInstance().clearCldLimitInfo();
		super.onPlanSuccess();
	}

	@Override
	public RouteType getRouteType() {
		return RouteType.FREIGHT;
	}
}
