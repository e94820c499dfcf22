/*
 * Car planner for online routing. Before planning, it chooses which map version to pass to
 * CldMapApi. After the default success handling, it reads how many alternative routes the engine
 * produced, records that count and highlights the first route.
 */
package com.belbetra.nv.route.planner.mode;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.type.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.DefaultRoutePlanner;

import hmi.packages.HPRoutePlanAPI;

/**
 * 在线客车规划器
 * 
 */
public class OnlineCarPlanner extends DefaultRoutePlanner {

	public OnlineCarPlanner(RoutePlanParam routePlanParam) {
		super(routePlanParam);
	}

	@Override
	protected void onPrePlan() {
		// The version is null when engine status bit 4 is set or the network type is 8 or 16.
		// Otherwise the online map version is used.
		if ((CldEngine.getInstance().status & 4) == 4
				|| CldPhoneNet.getNetworkType() == 8
				|| CldPhoneNet.getNetworkType() == 16) {
			CldMapApi.setSugRouteOverpassJVMapVersion(null);
		} else {
			CldMapApi.setSugRouteOverpassJVMapVersion(CldMapLoader.getOnlineMapver());
		}
		super.onPrePlan();
	}

	@Override
	protected void onPlanSuccess() {
		super.onPlanSuccess();
		// A fresh error-info object is queried only to read the route count. The request's own
		// error info is left untouched.
		HPRoutePlanAPI.HPRPErrorInfo errorInfo = new HPRoutePlanAPI.HPRPErrorInfo();
		planApi.getErrorInfo(errorInfo);
		int routeNum = errorInfo.routes;
		// The first route is highlighted only when at least one exists. The count is stored even
		// when it is 0.
		if (routeNum > 0) {
			CldRoute.highlightMulRoute(1);
		}
		CldRoute.setMultRouteMum(routeNum);
		CldLog.i("RP", "route num:" + errorInfo.routes);
	}

	@Override
	public RouteType getRouteType() {
		return RouteType.CAR;
	}
}
