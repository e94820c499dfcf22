/*
 * Callbacks for a route replan's start, success, and failure with an error code.
 */
package com.belbetra.nv.route.listener;

/**
 * 偏航重算回调
 */
public interface IYawingRePlanListener {

	void onYaWingRePlanRouteStart();

	void onYaWingRePlanRouteSuccess();

	void onYaWingRePlanRouteFailed(int errCode);
}
