/*
 * Online truck planner that adds a truck-setting check, truck parameters and limit handling to
 * OnlineCarPlanner. plan and doPlan both push the truck setting into planApi before delegating. A
 * successful plan clears the stored limit info and requests district limits near the start point.
 * Applying a result clears enterprise along-route warnings and notifies CompanyRouteManager.
 */
package com.belbetra.nv.hy.route.planner.impl;

import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.hy.company.CompanyRouteManager;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.type.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.mode.OnlineCarPlanner;
import com.belbetra.ols.module.authcheck.CldKAuthcheckAPI;

import hmi.packages.HPOSALDefine;
import hmi.packages.HPPOISearchAPI;

public class TruckDistrictRoutePlanner extends OnlineCarPlanner {

	public TruckDistrictRoutePlanner(RoutePlanParam routePlanParam) {
		super(routePlanParam);
	}

	@Override
	protected int checkParams() {
		int ret = super.checkParams();
		// A missing truck setting replaces whatever the base check returned with -1200.
		if (planParam.truckSetting == null) {
			ret = -1200;
		}
		return ret;
	}

	@Override
	protected void applyRouteResult() {
		CldLimitManager.getInstance().enterpriseAlongRouteWarning.clear();
		CompanyRouteManager.onRouteChanged();
		super.applyRouteResult();
	}
	
	@Override
	public int plan() {
		int ret;
		// With engine flag value 4 set and a key type other than 2, planning is refused with 24007
		// and planApi is left untouched.
		if ((CldEngine.getInstance().flags & 4) == 4 
				&& CldKAuthcheckAPI.getInstance().getAkeyType() != 2) {
			ret = 24007;
		} else {
			genPlanCmd();
			ret = super.plan();
		}
		return ret;
	}
	
	@Override
	protected int doPlan() {
		genPlanCmd();
		return super.doPlan();
	}
	
	private void genPlanCmd() {
		HPOSALDefine.HPTruckSetting hpTruckSetting = planParam.truckSetting;
		if (hpTruckSetting != null) {
			// 按规避设置临时调整重量，设置完成后恢复原重量
			short fullweight = hpTruckSetting.iWeight;
			if (!planParam.isAvoidHighway && !planParam.isAvoidCity) {
				hpTruckSetting.iWeight = 1;
			}
			planApi.setParams(3, hpTruckSetting);
			planApi.setTruckCalcRouteRule(0);
			if (planParam.isAvoidHighway) {
				hpTruckSetting.iWeight = fullweight;
			} else {
				hpTruckSetting.iWeight = 1;
			}
			planApi.setTruckParams(hpTruckSetting);
			hpTruckSetting.iWeight = fullweight;
		}
	}

	@Override
	public RouteType getRouteType() {
		return RouteType.FREIGHT;
	}

	@Override
	protected void onPlanSuccess() {
		CldLimitManager.getInstance().clearCldLimitInfo();
		HPPOISearchAPI pPOISearchAPI = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
		pPOISearchAPI.asyncGetDistrictIDByCoord(CldRoute.getStart().getPoint(), 20,
	    new HPPOISearchAPI.HPPSGetNearestInfoInterface(){
	        @Override
	        public void OnGetNearestInfo(int lRet, int ulParam, final String out_puiName, final int lDistrictID) {
	            // District limits are downloaded only for a found district whose city id from
	            // CldSearchUtils is positive.
	            if(lRet >= 0 && lDistrictID > 0){
	                long adcode = CldSearchUtils.getCityId(CldNvBaseEnv.getHpSysEnv(), lDistrictID);
	                if(adcode > 0){
	                	CldLimitManager.getInstance().downLoadDistrictLimit((int) adcode);
	                }
	            }
	        }
	    }, 1010);
		super.onPlanSuccess();
	}
}
