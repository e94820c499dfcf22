/*
 * Static checks used around route planning. They test point validity, equality of truck settings,
 * positions and road UIDs, and offline-map coverage of request points and of unpassed guidance
 * roads. validateRouteParam measures straight-line distances through the platform math API, either
 * directly from start to destination or via the first pass point. It holds them to a 50 m minimum
 * and a 5,000 km maximum and returns a nonzero code on the first failure.
 */
package com.belbetra.nv.route.util;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.entity.RoutePlanParam;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI.HPGDRDInfo;
import hmi.packages.HPMathAPI;
import hmi.packages.HPOSALDefine.HPTruckSetting;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;

import java.util.ArrayList;

public class RoutePlanValidator {

	/**
	 * Distance in metres, used for both the per-leg checks and the total check in
	 * validateRouteParam.
	 */
	private static int minDistance = 50; //最短算路距离

	/**
	 * 验证坐标点是否有效
	 */
	public static boolean isValidCoordinate(CoordinatePoint googlePos) {
		// Both components must be strictly positive, so a zero or negative longitude or latitude
		// fails.
		if (googlePos != null && googlePos.location != null && googlePos.location.longitude > 0 &&
				googlePos.location.latitude > 0) {
			return true;
		} 
		return false;
	}
	
	/**
	 * 验证算路点是否有效
	 */
	public static boolean isValidPosition(HPRPPosition position) {
		HPWPoint pt = null;
		// Same rule as isValidCoordinate: x and y must both be above zero.
		if (position != null && (pt = position.getPoint()) != null && pt.x > 0 && pt.y > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 验证两个货车参数是否相同
	 */
	public static boolean isSameTruckSetting(HPTruckSetting truckSetting1,
			HPTruckSetting truckSetting2) {
		// Compares only height, weight, license-number type and width; axle load and vehicle type
		// are ignored. Two nulls count as equal, one null does not.
		if (truckSetting1 != null && truckSetting2 != null) {
			return truckSetting1.iHeight == truckSetting2.iHeight
					&& truckSetting1.iWeight == truckSetting2.iWeight
					&& truckSetting1.uiLicenseNumberType == truckSetting2.uiLicenseNumberType
					&& truckSetting1.iWidth == truckSetting2.iWidth;
		} else if (truckSetting1 == null && truckSetting2 == null){
			return true;
		}
		return false;
	}

	/**
	 * 验证两个算路点是否相同
	 */
	public static boolean isSamePosition(HPRPPosition pt1, HPRPPosition pt2) {

		if (pt1 != null && pt2 != null) {
			// Positions match when x and y are exactly equal; uiName is not compared.
			return pt1.getPoint().x == pt2.getPoint().x
					&& pt1.getPoint().y == pt2.getPoint().y;

		} else if (pt1 == null && pt2 == null) {
			return true;
		}
		
		return false;
	}

	/**
	 * 验证道路UID是否有效
	 */
	public static boolean isValidRoadUID(HPRoadUID uid) {
		// A UID of 0 marks the road ID invalid, whatever its CellID.
		return uid != null && uid.UID != 0;
	}

	/**
	 * 验证两个道路UID是否相同
	 */
	public static boolean isSameRoadUID(HPRoadUID uid1, HPRoadUID uid2) {
		boolean blSame = false;
		// Two valid IDs match when CellID and UID both agree, and two nulls match. A non-null ID
		// with UID 0 never matches anything, not even another zero UID.
		if (isValidRoadUID(uid1) & isValidRoadUID(uid2)) {
			if (uid1.CellID == uid2.CellID && 
					uid1.UID == uid2.UID) {
				blSame = true;
			}
		} else if (uid1 == null && uid2 == null) {
			blSame = true;
		}
		return blSame;
	}

	
	/**
	 * 是否所有起点、终点、途经点、避让点都在离线区域内
	 */
	public static boolean allPointsInOfflineMap(RoutePlanParam routePlanParam) { 
		// A null start or destination makes the result false through isOfflineMapPoint. A null or
		// empty pass or avoid list counts as covered, and each loop stops at its first uncovered
		// point.
		HPRPPosition start = routePlanParam.start;
		HPRPPosition destination = routePlanParam.destination;
		ArrayList<HPRPPosition> passLst = routePlanParam.passPoints;
		ArrayList<HPRPPosition> avoidLst = routePlanParam.avoidPoints;
		boolean allPassRPIsOffLineMapRPPoint = true;
		boolean allAvoidRPIsOffLineMapRPPoint = true;
		if (passLst != null) {
			for (int i = 0; i < passLst.size(); i++) {
				if (!isOfflineMapPoint(passLst.get(i))) {
					allPassRPIsOffLineMapRPPoint = false;
					break;
				}
			}
		}
		if (avoidLst != null) {
			for (int i = 0; i < avoidLst.size(); i++) {
				if (!isOfflineMapPoint(avoidLst.get(i))) {
					allAvoidRPIsOffLineMapRPPoint = false;
					break;
				}
			}
		}
		return isOfflineMapPoint(start) && isOfflineMapPoint(destination) &&
				allPassRPIsOffLineMapRPPoint && allAvoidRPIsOffLineMapRPPoint;
	}

	/**
	 * 所有未经过的诱导道路是否都有离线地图
	 */
	public static boolean isGuideRoadsOfflineCovered() {
		// Skips null and already-passed road descriptions and returns false at the first remaining
		// road whose point has no offline map data. It returns true when none is uncovered,
		// including when there are no roads.
		int rnum = GuideRouteInfoManager.getRoadDescCount();
		for (int i = 0; i < rnum; i++) {
			HPGDRDInfo rdInfo = GuideRouteInfoManager.getRoadDescInfo(i);
			if (rdInfo != null && !rdInfo.blPassed) {
				if (!CldMapMgrUtil.isOfflineMapExist(rdInfo.getPoint(), null)) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isOfflineMapPoint(HPRPPosition rpPoint) { 
		// A null position counts as not covered.
		if (rpPoint == null) {
			return false;
		}
		return CldMapMgrUtil.isOfflineMapExist(rpPoint.getPoint(), null);
	}
	
	/**
	 * 验证算路参数
	 * @return 错误码，零表示没有错误
	 */
	public static int validateRouteParam(RoutePlanParam routePlanParam) {

		HPRPPosition st = routePlanParam.start;
		HPRPPosition dt = routePlanParam.destination;
		ArrayList<HPRPPosition> pts = routePlanParam.passPoints;
		int planMode = routePlanParam.planMode;
		float dis = 0;
		// 起终点非空
		if (st == null || dt == null) {
			return -1000;
		}
		// 起终点距离
		HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();

		// Only the first pass point is used. If it is valid, each leg is checked on its own: under
		// 50 m gives -1005 or -1006, and over 5,000 km gives -1002 or -1003. The legs are then
		// summed; for example, 30 km plus 40 km gives 70 km. An invalid first pass point falls
		// back to the direct distance. Coordinates are truncated to int before measuring.
		if (pts != null && pts.size() > 0) {
			HPRPPosition pt = pts.get(0);
			if (isValidPosition(pt)) {
				float sp = (float) mathAPI.getLengthByMeter((int)st.getPoint().x, 
						(int)st.getPoint().y, (int)pt.getPoint().x, (int)pt.getPoint().y);
				if (sp < minDistance){
					return -1005;
				}else if (sp > 5000000){
					return -1002;
				}
				CldLog.i("RP", "SP:" + sp);
				
				float pd = (float) mathAPI.getLengthByMeter((int)pt.getPoint().x, 
						(int)pt.getPoint().y, (int)dt.getPoint().x, (int)dt.getPoint().y);
				if (pd < minDistance){
					return -1006;
				}else if (pd > 5000000){
					return -1003;
				}
				CldLog.i("RP", "PD:" + pd);
				dis = sp + pd;
			} else {
				dis = (float) mathAPI.getLengthByMeter((int)st.getPoint().x, 
						(int)st.getPoint().y, (int)dt.getPoint().x, (int)dt.getPoint().y);
			}
		} else {
			dis = (float) mathAPI.getLengthByMeter((int)st.getPoint().x, 
					(int)st.getPoint().y, (int)dt.getPoint().x, (int)dt.getPoint().y);
		}
		// 起终点距离过近
		if (dis < minDistance && planMode != 32) {
			return -1008;
		} 
		else if (dis > 5000000){ // 起到终距离超过了5000KM
			return -1007;
		}
		return 0;
	}
	
}
