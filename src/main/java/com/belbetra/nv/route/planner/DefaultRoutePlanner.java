/*
 * Runs one route plan against the engine and tries to keep the previous route when the new plan
 * fails. plan() first validates the parameters and runs the onPrePlan hook. It then clears or
 * backs up the engine's current route, loads the start, destination, pass and avoid points into
 * CldRoute, and calls doPlan(). On success, applyRouteResult() stores the parameters in the static
 * lastPlanParam and notifies listeners. On failure, when recoverLastRoute is set, the old pass and
 * avoid points are put back, and the old route is restored by the engine or by re-planning
 * lastPlanParam. Subclasses change behaviour only through the protected hooks.
 */
package com.belbetra.nv.route.planner;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapOptions;
import com.belbetra.nv.map.CldMapUpdater;
import com.belbetra.nv.map.CldMapView;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.RoutePlanNotifier;
import com.belbetra.nv.route.type.RouteType;
import com.belbetra.nv.route.util.RoutePlanValidator;
import com.belbetra.nv.route.entity.RoutePlanParam;

import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;

/**
 * 默认的路线规划器
 * 
 */
public class DefaultRoutePlanner extends AbstractRoutePlanner {

	/**
	 * Shared by every planner instance. It is written only in applyRouteResult(), so it always
	 * holds the parameters of the last successful plan. It is read to detect an unchanged request
	 * and to re-plan after a failure.
	 */
	public static RoutePlanParam lastPlanParam;

	protected DefaultRoutePlanner(RoutePlanParam routePlanParam) {
		super(routePlanParam);
	}

	/**
	 * 判断与上次的路线是否相同
	 */
	private boolean isSameAsLast(RoutePlanParam p) {
		// Returns false when there is no earlier successful plan. Returns true whenever the last
		// parameters carried a custom route, whatever p contains.
		if (p == null || lastPlanParam == null)
			return false;
		if (lastPlanParam.customRoute != null)
			return true;
		if (p.equals(lastPlanParam))
			return true;
		// Without equals() matching, the requests still count as the same when mode, strategy,
		// option and truck setting all agree.
		if (p.planMode != lastPlanParam.planMode
				|| p.strategy != lastPlanParam.strategy
				|| p.planOption != lastPlanParam.planOption
				|| !RoutePlanValidator.isSameTruckSetting(p.truckSetting,
						lastPlanParam.truckSetting)) {
			return false;
		}
		// Truck plan option and mode are compared only when the new request has a truck setting.
		if (p.truckSetting != null) {
			if (p.truckPlanOption != lastPlanParam.truckPlanOption
					|| p.truckPlanMode != lastPlanParam.truckPlanMode) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 重算失败时重试几次
	 */
	public int retryCount = 4;

	/**
	 * Returns 0 on success. Otherwise it returns the checkParams() code unchanged, or the doPlan()
	 * code after it passes through handlePlanError().
	 */
	@Override
	public int plan() {
		// 校验参数是否有效
		int ret = checkParams();
		// Returning here leaves the engine route, the planning flag and the history setting
		// untouched.
		if (ret != 0) {
			return ret;
		}
		// 预规划
		onPrePlan();
		// 获取路线参数
		HPRoutePlanAPI.HPRPPosition start = planParam.start;
		HPRoutePlanAPI.HPRPPosition destination = planParam.destination;
		ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = planParam.passPoints;
		ArrayList<HPRoutePlanAPI.HPRPPosition> avoidLst = planParam.avoidPoints;

		int planMode = planParam.planMode;
		int planOption = planParam.planOption;
		boolean recoverLast = planParam.recoverLastRoute;
		HPRoutePlanAPI.HPRPErrorInfo errInfo = planParam.errorInfo;

		CldLog.i(CldRoute.routeLogTag, " start" + start.uiName + ";start.x="
				+ start.getPoint().x + ";start.y=" + start.getPoint().y);
		CldLog.i(CldRoute.routeLogTag,
				" start Kcode:" + CldCoordUtil.cldToKCode(start.getPoint()));
		CldLog.i(
				CldRoute.routeLogTag,
				" end Kcode:"
						+ CldCoordUtil.cldToKCode(destination.getPoint()));
		CldLog.i(CldRoute.routeLogTag, " des =" + destination.uiName
				+ ";mDestination.x=" + destination.getPoint().x
				+ ";mDestination.y=" + destination.getPoint().y);

		CldLog.i(CldRoute.routeLogTag, " planMode = " + planMode
				+ ";routePlanParam.PlanOption=" + planOption);

		// 步行规划不保存历史位置
		setHistorySaving(planMode != 32);

		// The planning flag is cleared near the end on both the success and the failure path.
		CldRoute.setPlanningRoute(true);
		// 备份途经点和回避点列表，如果规划失败后用到
		ArrayList<HPRoutePlanAPI.HPRPPosition> passBackLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
		ArrayList<HPRoutePlanAPI.HPRPPosition> avoidBackLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
		for (int i = 0; i < CldRoute.getNumOfPass(); i++) {
			passBackLst.add(CldRoute.getPass(i));
		}
		for (int i = 0; i < CldRoute.getNumOfAvoid(); i++) {
			avoidBackLst.add(CldRoute.getAvoid(i));
		}

		// Set only when the existing engine route has been cleared. The failure path restores the
		// old route only in that case.
		boolean isRecovered = false;

		// 备份路线，在路线重算失败后用到
		if (CldRoute.isPlannedRoute()) {
			// 在线多路线尚未选择时默认选第一条
			if (CldRoute.isOnlineRoute() && !CldRoute.isMulRouteSelected()) {
				if (CldRoute.getNumOfMulRoute() > 0) {
					CldRoute.selectMulRoute(1);
				}
			}
			// 如果不加入上条路线则清除上次路径路径路线
			if (recoverLast != true) {
				// Without recoverLastRoute, the current route is dropped with no engine backup.
				CldRoute.clearRoute_Engin();
				isRecovered = true;
			} else if (!isSameAsLast(planParam)) {
				// 判断与上次的路线是否相同
				if (CldRoute.routeEnabled) {
					// The route is cleared only when backup() returns 0. If the backup fails, the
					// old route stays and no restore is attempted later.
					ret = planApi.backup();
					if (ret == 0) {
						CldRoute.clearRoute_Engin();
						isRecovered = true;
					}
				} else if (!CldRoute.isOnlineRoute()
						|| CldPhoneNet.isNetConnected()) {
					CldRoute.clearRoute_Engin();
					isRecovered = true;
				}
			}
		}

		// 未设置货车参数时清空引擎中的货车参数
		if (planParam.truckSetting == null) {
			planApi.setTruckParams(null);
		}

		// Avoid road UIDs are cleared here and are not restored on failure. Only the pass and
		// avoid points are restored.
		CldRoute.clearPass();
		CldRoute.clearAvoid();
		CldRoute.clearAvoidRoadUIDs();

		CldRoute.setStart(start);
		CldRoute.setDestination(destination);

		// A null list adds nothing, and points that fail isValidPosition are skipped silently.
		if (passLst != null) {
			for (HPRoutePlanAPI.HPRPPosition passPoint : passLst) {
				if (RoutePlanValidator.isValidPosition(passPoint)) {
					CldRoute.addPass(passPoint);
				}
			}
		}
		if (avoidLst != null) {
			for (HPRoutePlanAPI.HPRPPosition avoidpoint : avoidLst) {
				if (RoutePlanValidator.isValidPosition(avoidpoint)) {
					CldRoute.addAvoid(avoidpoint);
				}
			}
		}
		ret = doPlan();
		if (ret != 0) {
			// The engine's error details are copied only when the caller supplied an error-info
			// object.
			if (errInfo != null) {
				planApi.getErrorInfo(errInfo);
				CldLog.i(CldRoute.routeLogTag, "cal errInfo.getRpRet:"
						+ errInfo.lRpRet);
			}
			if (recoverLast) {
				CldRoute.clearPass();
				CldRoute.clearAvoid();
				for (HPRoutePlanAPI.HPRPPosition passPoint : passBackLst) {
					if (RoutePlanValidator.isValidPosition(passPoint)) {
						CldRoute.addPass(passPoint);
					}
				}
				for (HPRoutePlanAPI.HPRPPosition avoidpoint : avoidBackLst) {
					if (RoutePlanValidator.isValidPosition(avoidpoint)) {
						CldRoute.addAvoid(avoidpoint);
					}
				}
				// 上次路线已清除时尝试恢复，最多重试 retryCount 次
				if (isRecovered) {
					boolean hasRecover = false;
					if (CldRoute.routeEnabled) {
						// The engine's own recover() runs up to retryCount times (4 by default)
						// and stops at the first 0.
						for (int i = 0; i < retryCount; i++) {
							int recoverRet = planApi.recover();
							if (recoverRet == 0) {
								hasRecover = true;
								break;
							}
						}
					}
					// The fallback re-plans lastPlanParam with a fresh planner from
					// RoutePlannerHolder, up to retryCount times. A success runs that planner's
					// full success handling. If lastPlanParam is null, no attempt is made.
					if (!hasRecover) {
						for (int i = 0; i < retryCount; i++) {
							if (lastPlanParam != null) {
								AbstractRoutePlanner planner = RoutePlannerHolder
										.createPlanner(lastPlanParam);
								int recoverCalRet = planner.plan();
								CldLog.i(CldRoute.routeLogTag,
										"CldRoute.isOnlineRoute():"
												+ CldRoute.isOnlineRoute());
								CldLog.i(CldRoute.routeLogTag,
										"hmi recover last count:" + i);
								CldLog.i(CldRoute.routeLogTag,
										"hmi recover last ret:" + recoverCalRet);
								if (recoverCalRet == 0) {
									if (CldRoute.isOnlineRoute()) {
										int routeNum = CldRoute
												.getNumOfMulRoute(), routeIndex = CldRoute
												.getSelectMulRouteIndex(), index;
										// If the re-planned online result has fewer routes than
										// the old selected index, the first route is chosen. For
										// example, 2 routes with old index 3 selects 1, while
										// index 2 is kept.
										if (routeNum < routeIndex) {
											index = 1;
										} else {
											index = routeIndex;
										}
										CldRoute.selectMulRoute(index);
									}
									break;
								}
							}
						}
					}
				}
			}
			// The original failure code is reported even when the old route was restored.
			ret = handlePlanError(ret, errInfo);
		} else {
			onPlanSuccess();
		}
		CldLog.i(CldRoute.routeLogTag, "cal result:" + ret);
		CldRoute.setPlanningRoute(false);
		// Route parameters are saved on both outcomes.
		CldRoute.saveParams();
		return ret;
	}

	/**
	 * 规划前校验参数
	 * 
	 * @return 参数校验结果
	 */
	protected int checkParams() {
		if (planParam == null) {
			// A missing parameter object returns -1000 before the validator runs.
			return -1000;
		}

		HPRoutePlanAPI.HPRPPosition start = planParam.start;
		HPRoutePlanAPI.HPRPPosition destination = planParam.destination;

		if (RoutePlanValidator.isValidPosition(start)
				&& RoutePlanValidator.isValidPosition(destination)
				&& RoutePlanValidator.isSamePosition(start, destination)) {
		}
		// 校验规划参数
		return RoutePlanValidator.validateRouteParam(planParam);
	}

	/**
	 * 设置是否保存历史位置
	 * 
	 * @param isSave
	 */
	protected void setHistorySaving(boolean isSave) {
		HPHistoryPositionAPI historyApi = CldNvBaseEnv.getHpSysEnv()
				.getHistoryPositionAPI();
		if (historyApi != null) {
			historyApi.switchAdding(isSave);
		}
	}

	/**
	 * 路线规划前处理
	 */
	protected void onPrePlan() {
	}

	/**
	 * 执行规划
	 * 
	 * @return 规划结果，0表示成功
	 */
	protected int doPlan() {
		int planMode = planParam.planMode;
		int strategy = planParam.strategy;
		int planOption = planParam.planOption;
		boolean recoverLast = planParam.recoverLastRoute;

		// The strategy is passed to CldRoute before the engine plan call.
		CldRoute.setCalRouteNetAction(strategy);
		// With recoverLastRoute, the low bit of the option is forced on. For example, option 4
		// becomes 5, while option 5 stays 5.
		int calRouteParam = recoverLast ? (planOption | 1) : planOption;
		return planApi.plan(planMode, calRouteParam);
	}

	/**
	 * 规划错误处理
	 * 
	 * @param errCode
	 * @param errInfo
	 * @return
	 */
	protected int handlePlanError(int errCode, HPRoutePlanAPI.HPRPErrorInfo errInfo) {
		// The default passes the engine code through unchanged. Subclasses can map it to another
		// code.
		return errCode;
	}

	/**
	 * 规划成功后处理
	 */
	protected void onPlanSuccess() {
		applyRouteResult();
	}

	/**
	 * 把规划结果更新到视图
	 */
	protected void applyRouteResult() {
		CldRoute.resetLocalRouteParams();
		// This is the only place lastPlanParam is written, so only successful plans become the
		// recovery target.
		lastPlanParam = planParam;
		CldRoute.setPlanMode(planParam.planMode);
		CldRoute.setPlanOption(planParam.planOption);
		CldMapView mapView = CldMapUpdater.getMapView();
		if (mapView != null) {
			CldMapOptions mapOption = mapView.getMapOption();
			// The view's own current option object is set back on it, and only when a map view
			// exists.
			mapView.setMapOption(mapOption);
		}
		// The guide mode is 1 while route guidance is active and 3 otherwise.
		if (GuideRouteInfoManager.isActive()) {
			GuideRouteInfoManager.setMode(1);
		} else {
			GuideRouteInfoManager.setMode(3);
		}
		RoutePlanNotifier.onRoutePlanned();
	}

	@Override
	public RouteType getRouteType() {
		return RouteType.CAR;
	}

	@Override
	public int getPlanKind() {
		// Plan kind 0. None of the planner subclasses shown override it.
		return 0;
	}
}
