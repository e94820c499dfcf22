/*
 * A static access point for planner creation. DefaultRoutePlanner's failure recovery also creates
 * its planners here, so a factory set by setBuilder affects those planners too.
 */
package com.belbetra.nv.route.planner;

import com.belbetra.nv.route.entity.RoutePlanParam;

public class RoutePlannerHolder {

	/**
	 * Must not be null when createPlanner is called. setBuilder replaces it for every later
	 * caller.
	 */
	static RoutePlannerFactory builder = new RoutePlannerFactory();

	public static void setBuilder(RoutePlannerFactory routePlannerBuilder) {
		builder = routePlannerBuilder;
	}

	public static AbstractRoutePlanner createPlanner(RoutePlanParam routePlanParam) {
		return builder.createPlanner(routePlanParam);
	}
}
