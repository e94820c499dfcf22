/*
 * Runs guidance in simulated mode. Creation applies the simulator's speed settings and sets the
 * simulating flag only if they are accepted, and destruction clears that flag. Each guidance
 * request first advances the simulator and then resolves the map centre to a district in the
 * background. That lookup stores the district on the simulator and records the city name against
 * the route's start city.
 */
package com.belbetra.nv.guide.guider;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.guide.record.GuideCityRecorder;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPPOISearchAPI;

public class CldSimulatelGuider extends CldGuider {

	// 记录上一次定位时间
	private long m_lRecordTime = 0;
	// 上次定位点
	private HPDefine.HPWPoint mLastLocPos = new HPDefine.HPWPoint();

	@Override
	protected int onCreat() {
		int ret = super.onCreat();
		CldSimulate simulate = CldSimulate.getInstance();
		// The code returned here is the result of applying the settings, not of super.onCreat(); a
		// non-zero result leaves the simulating flag unset.
		ret = simulate.applySettings();
		if (ret == 0) {
			GuideRouteInfoManager.setSimulating(true);
		}
		return ret;
	}

	@Override
	public boolean doDestroy() {
		GuideRouteInfoManager.setSimulating(false);
		return super.doDestroy();
	}

	@Override
	public HPGuidanceAPI.HPGDInfo requestNewGuideInfomation() {
		CldSimulate simulate = CldSimulate.getInstance();
		// continueRoute only acts while the simulator is WORKING, so a paused or stopped
		// simulation returns guidance without moving.
		simulate.continueRoute();
		// 更新当前城市ID信息
		updateCityID();
		return super.requestNewGuideInfomation();
	}

	/**
	 * 根据地图中心更新当前模拟定位区域ID
	 */
	private void updateCityID() {
		if (mLastLocPos != null) {
			HPDefine.HPWPoint mapCenter = CldMapApi.getNMapCenter();
			if (mapCenter != null) {
				boolean bTooClose = false;
				// The centre counts as too close only if it moved less than 33000 on both axes;
				// for example, a move of 40000 in x and 0 in y triggers a lookup at once, whatever
				// the timer says.
				if (Math.abs(mLastLocPos.x - mapCenter.x) < 33000
						&& Math.abs(mLastLocPos.y - mapCenter.y) < 33000) {
					bTooClose = true;
				}
				long time = System.currentTimeMillis();
				// The timer is reset before the lookup finishes, so after a failed lookup a nearby
				// centre waits another 60000 ms before retrying.
				if (time - m_lRecordTime >= 60000 || !bTooClose) {
					m_lRecordTime = time;
					HPPOISearchAPI pPOISearchApi = CldNvBaseEnv.getHpSysEnv()
							.getPOISearchAPI();
					pPOISearchApi.asyncGetDistrictIDByCoord(mapCenter, 20,
							new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
								@Override
								public void OnGetNearestInfo(int lRet,
										int ulParam, String out_puiName,
										int lDistrictID) {
									if (lRet >= 0) {
										CldSimulate.getInstance().setDistrictId(lDistrictID);
										CldLog.i("当前模拟导航定位区域："+lDistrictID);
										// 记录当前城市名称
										if (lDistrictID > 0) {
											Object[] curCityStr = CldSearchUtils
													.getSingleDistrict(
															lDistrictID, 2);
											// Element 2 of the district record is read as the city
											// name, and it is recorded only when non-empty.
											String cityName = (String) curCityStr[2];
											String startCity = GuideRouteInfoManager
													.getStartCity();
											if (!TextUtils.isEmpty(cityName)) {
												GuideCityRecorder.getInstance().recordCity(
														startCity, cityName);
											}
										}
										// The last position moves only on a successful callback,
										// so distance checks compare against the last resolved
										// centre.
										mLastLocPos.x = mapCenter.x;
										mLastLocPos.y = mapCenter.y;
									}
								}
							}, 1010);
				}
			}
		}
	}
}
