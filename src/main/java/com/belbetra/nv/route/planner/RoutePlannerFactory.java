/*
 * Picks the concrete planner for a request. Plan mode 32 gets a walking planner and hides the JV
 * display. Any other mode shows it and chooses an offline or online car planner from the strategy.
 */
package com.belbetra.nv.route.planner;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.route.util.RoutePlanValidator;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.mode.OfflineCarPlanner;
import com.belbetra.nv.route.planner.mode.OnlineCarPlanner;
import com.belbetra.nv.route.planner.mode.WalkRoutePlanner;
import com.belbetra.nv.setting.CldNvSetting;

public class RoutePlannerFactory {

	public AbstractRoutePlanner createPlanner(RoutePlanParam routePlanParam) {
		AbstractRoutePlanner planner;
		// A null request throws instead of returning a planner.
		if (routePlanParam == null) {
			throw new IllegalArgumentException(
					"createRoutePlanner error,routePlanParam is null");
		}
		// 32 为步行规划
		if (routePlanParam.planMode == 32) {
			CldNvSetting.setJVVisible(false);
			planner = new WalkRoutePlanner(routePlanParam);
		} else {
			CldNvSetting.setJVVisible(true);
			// Strategy 0 is always offline and 1 always online. Strategy 2 is offline only when
			// every point lies in the offline map. Strategy 3 and any unknown value go online when
			// the network is connected and offline otherwise.
			switch (routePlanParam.strategy) {
			case 0:
				planner = new OfflineCarPlanner(routePlanParam);
				break;
			case 1:
				planner = new OnlineCarPlanner(routePlanParam);
				break;
			case 2:
				if (RoutePlanValidator.allPointsInOfflineMap(routePlanParam)) {
					planner = new OfflineCarPlanner(routePlanParam);
				} else {
					planner = new OnlineCarPlanner(routePlanParam);
				}
				break;
			case 3:
				if (!CldPhoneNet.isNetConnected()) {
					planner = new OfflineCarPlanner(routePlanParam);
				} else {
					planner = new OnlineCarPlanner(routePlanParam);
				}
				break;
			default:
				if (!CldPhoneNet.isNetConnected()) {
					planner = new OfflineCarPlanner(routePlanParam);
				} else {
					planner = new OnlineCarPlanner(routePlanParam);
				}
				break;
			}
		}
		return planner;
	}
}
