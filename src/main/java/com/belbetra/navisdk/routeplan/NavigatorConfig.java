/*
 * Mutable holder for one navigation request; preference defaults to the recommended mode and
 * isGPSNavi to true until a caller changes them.
 */
package com.belbetra.navisdk.routeplan;

import com.belbetra.navisdk.CldNaviManager;

/**
 * 导航配置：起终点、算路偏好、是否GPS导航及算路回调
 */
public class NavigatorConfig {

	public RoutePlanNode startPoint;
	public RoutePlanNode endPoint;
	public int preference = CldNaviManager.RoutePlanPreference.ROUTE_PLAN_MOD_RECOMMEND;
	public boolean isGPSNavi = true;
	public CldNaviManager.RoutePlanListener planListener;
}
