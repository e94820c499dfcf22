/*
 * Static hub for the active guidance session. startGuide replaces any running guider with one from
 * the replaceable builder and starts a self-rescheduling task on the main looper. Each run asks
 * the guider for fresh HPGDInfo, updates routeInfoValid and notifies GuideObserverManager.
 * stopGuide cancels pending runs and clears the guider, which ends the loop. The other methods
 * read road, distance, location and center data from the engine APIs in CldNvBaseEnv's HPSysEnv,
 * so that environment must be set.
 */
package com.belbetra.nv.guide;

import android.os.Handler;
import android.os.Looper;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.util.CoordinateConverter;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.guide.guider.CldGuiderBuilder;
import com.belbetra.nv.guide.guider.CldGuiderType;
import com.belbetra.nv.guide.observer.GuideObserverManager;
import com.belbetra.nv.guide.record.GuideCityRecorder;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPGuidanceAPI.HPGDRDInfo;
import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;

import java.util.ArrayList;
import java.util.List;

/**
 * 诱导信息管理：持有当前诱导器，按更新间隔在主线程刷新诱导信息并通知观察者；
 * 诱导道路、剩余距离等从引擎读取。
 */
public class GuideRouteInfoManager {

	/**
	 * True only after an update whose info is non-null with lTotalDistance above 0.
	 */
	public static boolean routeInfoValid = false;
	public static boolean clearPassOnReplan = false;
	/**
	 * Reset to 0 at each startGuide.
	 */
	public static int passedPassCount = 0;

	/**
	 * Delay in milliseconds between update runs; a change applies from the next rescheduling.
	 */
	private static int updateInterval = 1000;
	/**
	 * startGuide does not set this flag, so callers set it to tell emulation from real navigation.
	 */
	private static boolean simulating = false;
	private static CldGuider guider;
	private static CldGuiderBuilder guiderBuilder = new CldGuiderBuilder();
	private static Handler handler;

	private static final Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			updateGuideInfo();
			if (guider != null) {
				// Reposts only while a guider exists, so stopGuide clearing the field ends the
				// loop even while a run is in progress.
				getHandler().postDelayed(this, updateInterval);
			}
		}
	};

	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	private static HPGuidanceAPI getGuidanceAPI() {
		return CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
	}

	public static void setGuiderBuilder(CldGuiderBuilder builder) {
		guiderBuilder = builder;
	}

	public static void setUpdateInterval(int interval) {
		updateInterval = interval;
	}

	/**
	 * 开始诱导：创建诱导器并开始定时刷新
	 */
	public static void startGuide(CldGuiderType type) {
		// Stopping first keeps a single guider and a single pending update loop.
		stopGuide();
		GuideCityRecorder.getInstance().reset();
		passedPassCount = 0;
		guider = guiderBuilder.createNavigator(type);
		guider.doCreate();
		// The first update is posted to the main looper rather than run here.
		getHandler().post(updateTask);
	}

	public static void stopGuide() {
		getHandler().removeCallbacks(updateTask);
		if (guider != null) {
			CldGuider old = guider;
			// The field is cleared before doDestroy, so update code that reads it meanwhile sees
			// no guider.
			guider = null;
			old.doDestroy();
		}
	}

	/**
	 * 立即刷新一次诱导信息并通知观察者
	 */
	public static void updateGuideInfo() {
		// A local copy stays valid if stopGuide clears the field during this call.
		CldGuider cur = guider;
		if (cur == null) {
			return;
		}
		HPGuidanceAPI.HPGDInfo info = cur.requestNewGuideInfomation();
		routeInfoValid = info != null && info.lTotalDistance > 0;
		// Observers are notified even when info is null.
		GuideObserverManager.getInstance().notifyGuideInfo(info);
	}

	public static CldGuider getGuider() {
		return guider;
	}

	public static boolean isActive() {
		return guider != null;
	}

	public static boolean isGuiding() {
		return isActive();
	}

	public static boolean isInNavi() {
		return guider != null && !simulating;
	}

	public static boolean isInEmulate() {
		return guider != null && simulating;
	}

	public static boolean isSimulating() {
		return simulating;
	}

	public static void setSimulating(boolean isSimulating) {
		simulating = isSimulating;
	}

	public static void setMode(int mode) {
		getGuidanceAPI().setMode(mode);
	}

	/**
	 * 定位参数（平台定位/外部定位）切换后重新取诱导信息
	 */
	public static void onLocatorParamsChanged() {
		if (guider != null) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					updateGuideInfo();
				}
			});
		}
	}

	public static String getStartCity() {
		return GuideCityRecorder.getInstance().getStartCity();
	}

	public static HPLocAPI.HPLocRefreshResult getLocRefreshResult() {
		HPLocAPI.HPLocRefreshResult result = new HPLocAPI.HPLocRefreshResult();
		CldNvBaseEnv.getHpSysEnv().getLocAPI().refresh(result);
		return result;
	}

	/**
	 * @param isForce true时从引擎重新读取，否则诱导中返回诱导器最近一次的结果
	 */
	public static HPGuidanceAPI.HPGDInfo getGuideInfo(boolean isForce) {
		CldGuider cur = guider;
		// Without force and with a guider present, this returns the guider's cached navInfo
		// without asking the engine. Otherwise it reads from the engine, passes isForce through,
		// and returns null on a non-zero result.
		if (!isForce && cur != null) {
			return cur.getNavigationInfomation();
		}
		HPGuidanceAPI.HPGDInfo info = new HPGuidanceAPI.HPGDInfo();
		if (getGuidanceAPI().getGDInfo(isForce, info) != 0) {
			return null;
		}
		return info;
	}

	public static int getRemainDistanceAndTime(int condition, HPDefine.HPLongResult outDistance,
			HPDefine.HPLongResult outTime) {
		HPGuidanceAPI.HPGDInfo info = getGuideInfo(true);
		if (info == null) {
			// -1 means the forced read failed; the outputs are then left untouched.
			return -1;
		}
		outDistance.setData(info.lRemDistance);
		outTime.setData(info.lRemTime);
		return 0;
	}

	public static int getRouteDisAndTime(int condition, HPDefine.HPLongResult outDistance,
			HPDefine.HPLongResult outTime) {
		return CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().getDisAndTime(condition, outDistance, outTime);
	}

	public static int getRoadCount() {
		return getGuidanceAPI().getRoadCount();
	}

	public static HPGDRDInfo getRoadInfo(int index) {
		HPGDRDInfo info = new HPGDRDInfo();
		if (getGuidanceAPI().getRoadInfo(index, info) != 0) {
			return null;
		}
		return info;
	}

	/**
	 * This getter and the ones after it are alternate names for getRoadCount and getRoadInfo.
	 */
	public static int getRoadDescCount() {
		return getRoadCount();
	}

	public static HPGDRDInfo getRoadDescInfo(int index) {
		return getRoadInfo(index);
	}

	public static int getRoadItemCount() {
		return getRoadCount();
	}

	public static HPGDRDInfo getRoadItem(int index) {
		return getRoadInfo(index);
	}

	public static int getRdItemNum() {
		return getRoadCount();
	}

	public static HPGDRDInfo getRdInfo(int index) {
		return getRoadInfo(index);
	}

	public static int avoidRoadItem(int index) {
		return getGuidanceAPI().avoidRoad(index);
	}

	public static List<HPRoadUID> getRoadItemUids(int index) {
		// Room for 128 entries: num carries that capacity in and the engine's count back, and the
		// copy stops at whichever is smaller, so a count of 3 gives 3 items and a count of 200
		// gives 128.
		HPRoadUID[] uids = new HPRoadUID[128];
		for (int i = 0; i < uids.length; i++) {
			uids[i] = new HPRoadUID();
		}
		HPDefine.HPLongResult num = new HPDefine.HPLongResult();
		num.setData(uids.length);
		getGuidanceAPI().getRoadUIDs(index, uids, num);
		List<HPRoadUID> list = new ArrayList<HPRoadUID>();
		for (int i = 0; i < num.getData() && i < uids.length; i++) {
			list.add(uids[i]);
		}
		return list;
	}

	public static LatLng getRouteCenter() {
		HPDefine.HPWPoint center = new HPDefine.HPWPoint();
		if (getGuidanceAPI().getRouteCenter(center) != 0) {
			return null;
		}
		// Engine y goes in as latitude and x as longitude, then the point is converted with
		// CldConverLatLng; a non-zero engine result gives null.
		return CoordinateConverter.CldConverLatLng(new LatLng(center.y, center.x));
	}
}
