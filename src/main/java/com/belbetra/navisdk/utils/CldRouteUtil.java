/*
 * Maps the current CldRoute.routeType to an int: FREIGHT or WAYBILL give 1, and every other value
 * gives 0.
 */
package com.belbetra.navisdk.utils;

import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.type.RouteType;

/**
 * 路线工具
 */
public class CldRouteUtil {

	/**
	 * 当前路线的规划类型：1 货车（含企业运单），0 其他
	 */
	public static int getRoutePlanType() {
		return (CldRoute.routeType == RouteType.FREIGHT || CldRoute.routeType == RouteType.WAYBILL) ? 1 : 0;
	}
}
