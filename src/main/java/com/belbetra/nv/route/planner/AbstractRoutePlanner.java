/*
 * Base for route planners. Each planner keeps the parameters it was built with and the engine's
 * route-plan API, which is fetched once from the system environment at construction. Subclasses
 * supply plan(), the route type and the plan kind.
 */
package com.belbetra.nv.route.planner;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.route.type.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;

import hmi.packages.HPRoutePlanAPI;

/**
 * 抽象路线规划器
 * 
 */
public abstract class AbstractRoutePlanner {

	/** 路线规划参数 */
	protected RoutePlanParam planParam;

	protected HPRoutePlanAPI planApi;

	protected AbstractRoutePlanner(RoutePlanParam routePlanParam) {
		planParam = routePlanParam;
		planApi = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
	}

	/**
	 * 执行路线规划
	 * 
	 * @return 路线规划结果
	 */
	public abstract int plan();

	/**
	 * 路线类型
	 */
	public abstract RouteType getRouteType();

	/**
	 * 路线规划的种类
	 */
	public abstract int getPlanKind();

	/** 清除规划器状态，规划器不持有路线数据 */
	public void clear() {
	}

	/** 获取错误信息 */
	public HPRoutePlanAPI.HPRPErrorInfo getErrorInfo() {
		// The error info lives in the parameter object, so it is the same instance that a subclass
		// fills after a failed plan.
		return planParam.errorInfo;
	}
}
