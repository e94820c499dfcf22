/*
 * Builds route-planning parameters for the navigation engine and an online ETA request, and stores
 * related routing preferences in CldSetting. planParamsConvert records the network plan type in a
 * static field. It maps a preference code and two restriction flags to planMode, planOption and
 * strategy. It then fills in a missing start from the locator's current position and converts each
 * node through positionConvert. Finally it adjusts or drops the result based on offline-map
 * coverage and network connectivity. getETAParam builds its request from the stored avoid-busy
 * flag and the validated road-type preference.
 */
package com.belbetra.navisdk.utils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.util.CoordinateConverter;
import com.belbetra.navisdk.routeplan.RoutePlanNode;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.route.util.RoutePlanValidator;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.ols.module.route.OlsRoutePlanParam;
import com.belbetra.ols.tools.base.bean.CldShapeCoords;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldRoutePreUtil {

	/**
	 * Held only in memory; unlike most preferences here it is never written to CldSetting.
	 */
	private static int planPreference = 1;
	/**
	 * Overwritten by every planParamsConvert call, so getNetPlanType reports the type used by the
	 * latest conversion.
	 */
	private static int netPlanType = 1;

	public static void isShowKYou(boolean isShowKyou) {
		CldSetting.put("isShowKyou", isShowKyou);
	}

	public static int getPlanPreference() {
		return planPreference;
	}

	public static void setPlanPreference(int planPreference) {
		CldRoutePreUtil.planPreference = planPreference;
	}

	public static boolean getShowKYou() {
		// Defaults to true when the key has never been stored.
		return CldSetting.getBoolean("isShowKyou", true);
	}

	public static int getPreference() {
		// Only 1, 16, 8 and 2 are accepted; any other stored value triggers resetPreference, which
		// also clears the avoid-busy flag, and the re-read then yields 1.
		int pre = CldSetting.getInt("select_road_type", 1);
		if (pre != 1
				&& pre != 16
				&& pre != 8
				&& pre != 2) {
			resetPreference();
			pre = CldSetting.getInt("select_road_type", 1);
		}
		return pre;
	}

	public static void resetPreference() {
		CldSetting.put("isAvoidBusy", false);
		CldSetting.put("select_road_type", 1);
	}

	public static void isNeedRefresh(boolean isNeedRefresh) {
		CldSetting.put("isNeedRefresh", isNeedRefresh);
	}

	public static boolean getNeedRefresh() {
		return CldSetting.getBoolean("isNeedRefresh", false);
	}

	public static boolean getEnterpriseRoute() {
		return CldSetting.getBoolean("isEnterprise");
	}

	public static void setEnterpriseRoute(boolean isEnterprise) {
		CldSetting.put("isEnterprise", isEnterprise);
	}

	public static int getNetPlanType() {
		return netPlanType;
	}

	public static RoutePlanParam planParamsConvert(RoutePlanNode startNode,
			List<RoutePlanNode> passNode, RoutePlanNode destinationNode,
			int planPreference, boolean isRestrictedHighway,
			boolean isUnderageDriving, int netPlanType) {
		CldRoutePreUtil.netPlanType = netPlanType;
		RoutePlanParam routePlanParam = new RoutePlanParam();
		// Default only: every preference branch below assigns its own planOption.
		routePlanParam.planOption = 32;
		// netPlanType 2 maps to strategy 1 and 3 maps to 0. Anything else, including 1, maps to 3.
		if (netPlanType == 2) {
			routePlanParam.strategy = 1;
		} else if (netPlanType == 3) {
			routePlanParam.strategy = 0;
		} else {
			routePlanParam.strategy = 3;
		}
		routePlanParam.recoverLastRoute = true;
		routePlanParam.customRoute = null;
		// The 0x20 bit is tested before the exact-value cases, so any code carrying it (e.g. 33 or
		// 96) lands here; 64, 65, 66, 72 and 80 all lack that bit.
		if ((planPreference & 0x20) > 0) {
			routePlanParam.planMode = 32;
			routePlanParam.planOption = 0;
		} else if ((planPreference == 64)
				|| (planPreference == 65)) {
			routePlanParam.planMode = 1;
			if (isRestrictedHighway) {
				routePlanParam.planOption = 48;
			} else if (isUnderageDriving) {
				routePlanParam.planOption = 48;
			} else {
				// With neither restriction flag set, the option is 56 (8 | 0x30), unless
				// netPlanType is 3, which gives 48, the same as the restricted cases.
				routePlanParam.planOption = (netPlanType == 3 ? 0 : 8) | 0x30;
			}
		} else if (planPreference == 80) {
			routePlanParam.planMode = 16;
			routePlanParam.planOption = 48;
		} else if (planPreference == 66) {
			routePlanParam.planMode = 2;
			routePlanParam.planOption = 48;
		} else if (planPreference == 72) {
			routePlanParam.planMode = 8;
			routePlanParam.planOption = 48;
		} else if (planPreference == 1) {
			routePlanParam.planMode = planPreference;
			if (isRestrictedHighway) {
				routePlanParam.planOption = 32;
			} else if (isUnderageDriving) {
				routePlanParam.planOption = 32;
			} else {
				// Likewise 40 (8 | 0x20) normally, and 32 when netPlanType is 3.
				routePlanParam.planOption = (netPlanType == 3 ? 0 : 8) | 0x20;
			}

		} else {
			// Unlisted codes such as 4 pass through unchanged as the plan mode.
			routePlanParam.planMode = planPreference;
			routePlanParam.planOption = 32;
		}
		// 如果起点为null，默认为当前位置
		if (startNode == null) {
			HPDefine.HPWPoint startPoint = CldLocator.getCldPosition();
			// Raw coordinates are divided by 3,600,000 to get degrees, with y as latitude and x as
			// longitude, e.g. x = 417600000 gives 116.0. A point at or below zero on either axis
			// leaves the start null.
			if (startPoint != null && startPoint.x > 0 && startPoint.y > 0) {
				startNode = new RoutePlanNode(startPoint.y / 3600000.0, startPoint.x / 3600000.0,
						"\u6211\u7684\u4f4d\u7f6e",
						"");
			}
		}
		HPRoutePlanAPI.HPRPPosition startPosition = positionConvert(startNode);
		HPRoutePlanAPI.HPRPPosition destinationPosition = positionConvert(destinationNode);
		routePlanParam.start = startPosition;
		routePlanParam.destination = destinationPosition;
		// An empty waypoint list is stored as null, the same as no list; waypoint order is
		// preserved.
		if (passNode != null && passNode.size() > 0) {
			ArrayList<HPRoutePlanAPI.HPRPPosition> passList = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
			for (int i = 0; i < passNode.size(); i++) {
				HPRoutePlanAPI.HPRPPosition passPosition = positionConvert(passNode.get(i));
				passList.add(passPosition);
			}
			routePlanParam.passPoints = passList;
		} else {
			routePlanParam.passPoints = null;
		}
		// 如果全部点都在离线地图中，且网络不可用，强制使用离线算路
		if (!RoutePlanValidator.allPointsInOfflineMap(routePlanParam)
				&& !CldPhoneNet.isNetConnected()) {
			routePlanParam = null;
		} else if (RoutePlanValidator.allPointsInOfflineMap(routePlanParam)
				&& !CldPhoneNet.isNetConnected()) {
			routePlanParam.planOption = 68;
			// Only type 1 has its strategy changed to 0 here; every other type keeps the strategy
			// chosen above.
			if (netPlanType == 1) {
				routePlanParam.strategy = 0;
			}
		}
		return routePlanParam;
	}

	/**
	 * 更改类型
	 * 
	 * @param node
	 * @return
	 */
	private static HPRoutePlanAPI.HPRPPosition positionConvert(RoutePlanNode node) {
		// A null node yields a null position, so a missing start or destination stays null in the
		// parameters. The node's coordinate type picks the conversion into engine units: WGS84 and
		// GCJ02 go through CldCoordUtil, while CLD and any other type go through
		// CoordinateConverter.
		HPRoutePlanAPI.HPRPPosition position = null;
		if (node == null) {
			position = null;
		} else {
			position = new HPRoutePlanAPI.HPRPPosition();
			position.uiName = node.getName();
			HPDefine.HPWPoint point = null;
			switch (node.getCoordinateType()) {
			case WGS84:
				point = CldCoordUtil.wgs84ToCLD(node.getLatitude(),
						node.getLongitude(), 0);
				break;
			case GCJ02:
				LatLng latLng = new LatLng(node.getLatitude(),
						node.getLongitude());
				point = CldCoordUtil.gcjToCLD(latLng);
				break;
			case CLD:
			default:
				latLng = new LatLng(node.getLatitude(), node.getLongitude());
				latLng = CoordinateConverter.LatLngConvertCld(latLng);
				point = new HPDefine.HPWPoint();
				// Longitude becomes x and latitude y, and the cast drops any fractional part.
				point.x = (long) latLng.longitude;
				point.y = (long) latLng.latitude;
				break;
			}
			position.setPoint(point);
		}
		return position;
	}

	public static boolean getAvoidBusy() {
		return CldSetting.getBoolean("isAvoidBusy", false);
	}

	public static OlsRoutePlanParam getETAParam(LatLng start, LatLng destination) {

		OlsRoutePlanParam routePlanParam = new OlsRoutePlanParam();
		CldShapeCoords mStart = new CldShapeCoords();
		// Coordinates are cast straight to long with no unit conversion, unlike positionConvert,
		// so fractions are dropped.
		mStart.setX((long) start.longitude);
		mStart.setY((long) start.latitude);
		routePlanParam.mStarted = mStart;
		CldShapeCoords mDes = new CldShapeCoords();
		mDes.setX((long) destination.longitude);
		mDes.setY((long) destination.latitude);
		routePlanParam.mDes = mDes;
		// Read before getPreference, which may reset stored settings, so this reflects the flag as
		// stored before any such reset.
		routePlanParam.isAvoidBusy = getAvoidBusy();
		routePlanParam.mPlanMode = getPreference();
		return routePlanParam;
	}

}
