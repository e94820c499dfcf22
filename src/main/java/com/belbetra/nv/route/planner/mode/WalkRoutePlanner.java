/*
 * Walking planner that reuses the default planning flow and reports RouteType.WALK.
 */
package com.belbetra.nv.route.planner.mode;

import com.belbetra.nv.route.RoutePlanNotifier;
import com.belbetra.nv.route.type.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.DefaultRoutePlanner;

public class WalkRoutePlanner extends DefaultRoutePlanner {

	public WalkRoutePlanner(RoutePlanParam routePlanParam) {
		super(routePlanParam);
	}

	@Override
	protected void onPlanSuccess() {
		super.onPlanSuccess();
		// Runs after the default success handling, so listeners get the general route-planned
		// notice before the walking-specific one.
		RoutePlanNotifier.onWalkRoutePlanned();
	}

	@Override
	public RouteType getRouteType() {
		return RouteType.WALK;
	}
}
