/*
 * Truck plugin whose init installs a truck route planner factory into RoutePlannerHolder and a
 * truck guider builder into GuideRouteInfoManager; each call to init installs fresh instances.
 */
package com.belbetra.navisdk.hy;

import com.belbetra.navisdk.AbsHyPlugin;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.hy.guide.builder.HyGuiderBuilder;
import com.belbetra.nv.hy.route.planner.RoutePlannerFactory;
import com.belbetra.nv.route.planner.RoutePlannerHolder;

/**
 * 货车插件：装上货车/企业算路的规划器工厂和企业引导
 */
public class HyPlugin extends AbsHyPlugin {

	@Override
	public void init() {
		RoutePlannerHolder.setBuilder(new RoutePlannerFactory());
		GuideRouteInfoManager.setGuiderBuilder(new HyGuiderBuilder());
	}
}
