/*
 * Chooses the route planner for a request. planMode 32 gives walking, a set enterpriseParam gives
 * the enterprise planner, and otherwise strategy, network state and offline map coverage pick a
 * car or truck planner. The walking path calls setJVVisible(false) and all other paths call
 * setJVVisible(true) before the planner is built.
 */
package com.belbetra.nv.hy.route.planner;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.hy.company.EnterpriseRoutePlanner;
import com.belbetra.nv.route.util.RoutePlanValidator;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.AbstractRoutePlanner;
import com.belbetra.nv.route.planner.DefaultRoutePlanner;
import com.belbetra.nv.route.planner.mode.OfflineCarPlanner;
import com.belbetra.nv.route.planner.mode.OnlineCarPlanner;
import com.belbetra.nv.route.planner.mode.WalkRoutePlanner;
import com.belbetra.nv.setting.CldNvSetting;

import com.belbetra.nv.hy.route.planner.impl.TruckDistrictRoutePlanner;
import com.belbetra.nv.hy.route.planner.impl.TruckRoutePlanner;

public class RoutePlannerFactory extends com.belbetra.nv.route.planner.RoutePlannerFactory{

	@Override
	public AbstractRoutePlanner createPlanner(RoutePlanParam routePlanParam) {
		DefaultRoutePlanner routePlanner = null;
		if (routePlanParam == null) {
			// A null request fails at once instead of returning a null planner.
			throw new IllegalArgumentException("createRoutePlanner error,routePlanParam is null");
		}
		if (routePlanParam.planMode == 32) {
			CldNvSetting.setJVVisible(false);
			routePlanner = new WalkRoutePlanner(routePlanParam);
		}
		else if (routePlanParam.enterpriseParam != null) {
			CldNvSetting.setJVVisible(true);
			routePlanner = new EnterpriseRoutePlanner(routePlanParam);
		} else {
			CldNvSetting.setJVVisible(true);
			// In every branch below a non-null truckSetting swaps the car planner for its truck
			// counterpart: OfflineCarPlanner becomes TruckRoutePlanner and OnlineCarPlanner
			// becomes TruckDistrictRoutePlanner.
			switch (routePlanParam.strategy) {
				// Strategy 0 always plans offline and strategy 1 always online.
				case 0:
					if (routePlanParam.truckSetting == null) {
						routePlanner = new OfflineCarPlanner(routePlanParam);
					} else {
						routePlanner = new TruckRoutePlanner(routePlanParam);
					}
					break;
				case 1:
					if (routePlanParam.truckSetting == null) {
						routePlanner = new OnlineCarPlanner(routePlanParam);
					} else {
						routePlanner = new TruckDistrictRoutePlanner(routePlanParam);
					}
					break;
				case 2:
					// Strategy 2 plans offline only when RoutePlanValidator.allPointsInOfflineMap
					// accepts the request, otherwise online.
					if (RoutePlanValidator.allPointsInOfflineMap(routePlanParam)) {
						if (routePlanParam.truckSetting == null) {
							routePlanner = new OfflineCarPlanner(routePlanParam);
						} else {
							routePlanner = new TruckRoutePlanner(routePlanParam);
						}
					} else {
						if (routePlanParam.truckSetting == null) {
							routePlanner = new OnlineCarPlanner(routePlanParam);
						} else {
							routePlanner = new TruckDistrictRoutePlanner(routePlanParam);
						}
					}
					break;
				case 3:
					// Strategy 3 plans online while the phone reports a network connection and
					// offline without one.
					if (CldPhoneNet.isNetConnected()) {
						if (routePlanParam.truckSetting == null) {
							routePlanner = new OnlineCarPlanner(routePlanParam);
						} else {
							routePlanner = new TruckDistrictRoutePlanner(routePlanParam);
						}
					} else {
						if (routePlanParam.truckSetting == null) {
							routePlanner = new OfflineCarPlanner(routePlanParam);
						} else {
							routePlanner = new TruckRoutePlanner(routePlanParam);
						}
					}
					break;
				// Any other strategy follows case 3; for example, strategy 7 with no connection
				// and a truck setting gives TruckRoutePlanner.
				default:
					if (CldPhoneNet.isNetConnected()) {
						if (routePlanParam.truckSetting == null) {
							routePlanner = new OnlineCarPlanner(routePlanParam);
						} else {
							routePlanner = new TruckDistrictRoutePlanner(routePlanParam);
						}
					} else {
						if (routePlanParam.truckSetting == null) {
							routePlanner = new OfflineCarPlanner(routePlanParam);
						} else {
							routePlanner = new TruckRoutePlanner(routePlanParam);
						}
					}
					break;
			}
		}
		return routePlanner;
	}
}
