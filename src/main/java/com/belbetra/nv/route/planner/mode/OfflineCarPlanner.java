/*
 * Car planner that works only from the offline map. It adds an offline-map coverage check to
 * validation and sets the offline map version before planning.
 */
package com.belbetra.nv.route.planner.mode;

import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.route.type.RouteType;
import com.belbetra.nv.route.util.RoutePlanValidator;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.DefaultRoutePlanner;

/**
 * 离线客车规划器
 * 
 */
public class OfflineCarPlanner extends DefaultRoutePlanner {

	public OfflineCarPlanner(RoutePlanParam routePlanParam) {
		super(routePlanParam);
	}

	@Override
	protected int checkParams() {
		int ret = super.checkParams();
		if (ret != 0) {
			return ret;
		}
		// Any start, destination or pass point outside the offline map gives -1206, which the
		// caller sees as plan()'s result.
		return RoutePlanValidator.allPointsInOfflineMap(planParam) ? 0 : -1206;
	}

	@Override
	protected void onPrePlan() {
		super.onPrePlan();
		// This runs after the base hook, just before the engine plan in
		// DefaultRoutePlanner.plan().
		CldMapApi.setSugRouteOverpassJVMapVersion(CldMapLoader.getOfflineMapver());
	}

	@Override
	public RouteType getRouteType() {
		return RouteType.CAR;
	}
}
