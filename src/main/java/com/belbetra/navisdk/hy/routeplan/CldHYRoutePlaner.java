/*
 * Truck route planning built on CldRoutePlaner: hyRoutePlan builds the same plan parameters as car
 * planning, attaches the truck's width, height and weight when both parameter objects exist, and
 * hands off to the inherited planRoute, which reports on the main thread. Its lazily created
 * singleton is separate from the base class's instance.
 */
package com.belbetra.navisdk.hy.routeplan;

import android.content.Context;

import com.belbetra.navisdk.routeplan.CldRoutePlaner;
import com.belbetra.navisdk.routeplan.RoutePlanNode;
import com.belbetra.navisdk.utils.CldRoutePreUtil;
import com.belbetra.nv.route.entity.RoutePlanParam;

import hmi.packages.HPOSALDefine;

import java.util.List;

/**
 * 货车算路：带上货车的宽、高、重
 */
public class CldHYRoutePlaner extends CldRoutePlaner {

	private static CldHYRoutePlaner instance;

	/**
	 * synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized CldHYRoutePlaner getInstance_2() {
		if (instance == null) {
			instance = new CldHYRoutePlaner();
		}
		return instance;
	}

	/**
	 * 货车参数为null时按客车规划
	 */
	public void hyRoutePlan(Context context, RoutePlanNode start, List<RoutePlanNode> passNodes,
			RoutePlanNode end, int preference, HYRoutePlanParm truckParam, RoutePlanListener listener) {
		RoutePlanParam param = CldRoutePreUtil.planParamsConvert(start, passNodes, end, preference,
				false, false, CldRoutePreUtil.getNetPlanType());
		// A null param still goes to planRoute, which reports failure -1206; a null truckParam
		// plans without truck settings.
		if (param != null && truckParam != null) {
			// 宽高以厘米、重量以10千克为单位
			HPOSALDefine.HPTruckSetting truckSetting = new HPOSALDefine.HPTruckSetting();
			// Meters become centimeters, so 2.5 m gives 250; the short cast wraps for values above
			// 32767, so a width of 327.68 m becomes -32768.
			truckSetting.iWidth = (short) Math.round(truckParam.width * 100);
			truckSetting.iHeight = (short) Math.round(truckParam.height * 100);
			// Tonnes become units of 10 kg, so 18 t gives 1800; weights above 327.67 t wrap in the
			// short cast.
			truckSetting.iWeight = (short) Math.round(truckParam.weight * 100);
			param.truckSetting = truckSetting;
		}
		planRoute(param, listener);
	}
}
