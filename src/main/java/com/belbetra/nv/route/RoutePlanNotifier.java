/*
 * onRoutePlanned only logs; onWalkRoutePlanned marks a walk route as present through
 * WalkRouteManager.
 */
package com.belbetra.nv.route;

import com.belbetra.log.CldLog;

/**
 * 规划成功的通知：步行路线交给步行路线管理
 */
public class RoutePlanNotifier {

	public static void onRoutePlanned() {
		CldLog.i(CldRoute.routeLogTag, "route planned");
	}

	public static void onWalkRoutePlanned() {
		WalkRouteManager.refresh();
	}
}
