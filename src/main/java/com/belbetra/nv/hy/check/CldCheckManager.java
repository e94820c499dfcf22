/*
 * Lazily created singleton that holds the current route's checkpoint restrictions. refreshLimits
 * runs at most once per 500 ms. It reads type-1 restrictions from the guidance API and turns each
 * into a CheckLimitInfo with a position and a distance. It then assigns each one to a guidance
 * road item by comparing distances, swaps the shared list under sLock and notifies the listener.
 * getLimitInfos returns the live copy-on-write list, not a snapshot. RefreshLimitsRunnable lets
 * refreshLimits run as a task.
 */
package com.belbetra.nv.hy.check;

import android.text.TextUtils;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CldCheckManager {
	
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private static CldCheckManager sInstance;
	public static String limitCheckTag = "limit_check";
    public CheckListener mListener;
    
    /**
     * 查询时间间隔（ms）
     */
    private final static long REFRESH_TIME_SPAN=500;

    /**
     * 最后一次查询时间
     */
	private long mLastCheckTime = 0;
    public static Object sLock = new Object();
	private CopyOnWriteArrayList<CheckLimitInfo> mLimitInfos = new CopyOnWriteArrayList<CheckLimitInfo>();

	private CldCheckManager() {

	}

    public static CldCheckManager getInstance() {
        if (sInstance == null) {
            sInstance = new CldCheckManager();
        }
        return sInstance;
    }
    
	public List<CheckLimitInfo> getLimitInfos() {
		return mLimitInfos ;
	}
	
	public int refreshLimits() {
		long time = System.currentTimeMillis();
		// Calls within 500 ms of the last refresh leave the list unchanged; in both cases the
		// method returns 0.
		if (time - mLastCheckTime >= REFRESH_TIME_SPAN) {
			mLastCheckTime = time;
			// Results are built in a separate list so readers never see a partly filled list.
			Vector<CheckLimitInfo> cldLimitInfoTemp = new Vector<CheckLimitInfo>();
			HPGuidanceAPI guideApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
			int numOfCheck = guideApi.getRestrictCountByType(1);
			if (numOfCheck > 0) {
				for (int i = 0; i < numOfCheck; i++) {
					HPRoutePlanAPI.HPRPSuggestRestrictInfo checkPointInfo = new HPRoutePlanAPI.HPRPSuggestRestrictInfo();
					guideApi.getCheckPointsInfo(i, checkPointInfo);
					if (checkPointInfo != null) {
						CheckLimitInfo limitInfo = new CheckLimitInfo();
						limitInfo.point = CldRoute.getRestructPos(checkPointInfo);
						limitInfo.distance = checkPointInfo.Distance;
						cldLimitInfoTemp.add(limitInfo);
					}
				}
			}
			
			int rdItemNum = GuideRouteInfoManager.getRdItemNum();
			for (CheckLimitInfo limitInfo : cldLimitInfoTemp) {
				// Only entries whose road index is still -1 are matched.
				if (limitInfo.rdIndex == -1) {
					// Finds the first road item i whose length is at most the distance while item
					// i+1's length is greater. For example, with lengths 0, 500 and 1200 and a
					// distance of 800, the result is index 1 with item 1's name, or the fallback
					// name if that name is empty.
					for (int i = 0; i < rdItemNum - 1; i++) {
						HPGuidanceAPI.HPGDRDInfo rdInfo = GuideRouteInfoManager.getRdInfo(i);
						HPGuidanceAPI.HPGDRDInfo rdInfoNext = GuideRouteInfoManager.getRdInfo(i + 1);
						if (limitInfo.distance >= rdInfo.lLength
								&& rdInfoNext.lLength > limitInfo.distance) {
							limitInfo.rdIndex = i;
							limitInfo.roadName = TextUtils.isEmpty(rdInfo.uiName) ? "岔路口"
									: rdInfo.uiName;
							break;
						}
					}
					// With no match and more than one road item, the entry goes to the last item
					// and takes the destination name; with zero or one item it stays at -1.
					if (-1 == limitInfo.rdIndex && rdItemNum > 1) {
						limitInfo.rdIndex = rdItemNum > 1 ? rdItemNum - 1 : 0;
						String destName = CldRoute.getDestination().uiName;
						if (destName == null) {
							destName = "岔路口";
						}
						limitInfo.roadName = destName;
					}
				}
			}
			// Clear and addAll run under sLock, and the listener is called while the lock is held
			// with the live list.
			synchronized (sLock) {
				mLimitInfos.clear();
				mLimitInfos.addAll(cldLimitInfoTemp);
				if(mListener != null){
					mListener.onLimitsUpdated(mLimitInfos);
				}
			}
		}
		return 0;
	}
    private class RefreshLimitsRunnable implements Runnable {
        @Override
        public void run() {
            refreshLimits();
        }
    }
}
