package com.belbetra.nv.hy.narrowroad;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPOSALDefine;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the narrow roads along the current guidance route. The list is copy-on-write, so a reader
 * iterates a fixed snapshot.
 */
public class CldNaRoadManager {

	private static CldNaRoadManager					narrowRoadInfo	= null;
	private CopyOnWriteArrayList<NarrowRoadInfo>	narrowRoads		= new CopyOnWriteArrayList<NarrowRoadInfo>();
	private ExecutorService							executor		= Executors.newSingleThreadExecutor();
	public static String							logTag			= "narrowroad";
	private int										count			= -1;
	private long									lastQueryTime	= 0;
	public static Object							lock			= new Object();
	public NarrowRoadListener						listener;
	
	private CldNaRoadManager() {
	}
	
	public List<NarrowRoadInfo> getNarrowRoads() {
		return narrowRoads;
	}
	
	/**
	 * 从引导数据刷新窄路列表，500毫秒内只刷新一次
	 */
	public int updateNarrowRoads() {
		int errorCode = 0;
		long time = System.currentTimeMillis();
		// 1000 / 2 gives a 500 ms throttle. A call inside that window returns 0 and leaves the
		// list untouched.
		if (time - lastQueryTime >= 1000 / 2) {
			lastQueryTime = time;
			
			Vector<NarrowRoadInfo> cldLimitInfoTemp = new Vector<NarrowRoadInfo>();
			HPGuidanceAPI guideApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
			int numOfNaRoad = guideApi.getNumOfNarrowInfo();
			if (numOfNaRoad > 0) {
				CldLog.i(logTag, "getNaRoadCount:" + numOfNaRoad);
				
				HPGuidanceAPI.HPGDInfo    gdInfo = GuideRouteInfoManager.getGuideInfo(false);
				// Returns -1 and keeps the old list. lastQueryTime is already set, so the next
				// refresh waits 500 ms.
				if(gdInfo == null){
					return -1;
				}
				// Distance already driven. With a total of 10000 and 7000 remaining this is 3000,
				// so a narrow road at 4500 gets a remainingDistance of 1500.
				int goLen = gdInfo.lTotalDistance - gdInfo.lRemDistance;
				HPOSALDefine.HPTruckSetting truckSetting = CldRoute.getRoutePlanParam().truckSetting;
				if (truckSetting != null) {
					errorCode = guideApi.getNarrowInfos(truckSetting.uiLicenseNumberType, truckSetting.ulVehicleType);
				}
				if (errorCode > 0) {
					for (int i = 0; i < numOfNaRoad; i++) {
						HPGuidanceAPI.HPNarrowRoadInfo mHPNarrowRoadInfo = new HPGuidanceAPI.HPNarrowRoadInfo();
						guideApi.getNarrowItem(i, mHPNarrowRoadInfo);
						if (mHPNarrowRoadInfo != null) {
							NarrowRoadInfo mBean = new NarrowRoadInfo();
							mBean.point = mHPNarrowRoadInfo.wpoint;
							mBean.distance = mHPNarrowRoadInfo.Distance;
							mBean.remainingDistance = mHPNarrowRoadInfo.Distance - goLen;
							cldLimitInfoTemp.add(mBean);
						}
					}
				}
				int rdItemNum = GuideRouteInfoManager.getRoadItemCount();
				// 为窄路匹配所在路段及路名
				for (NarrowRoadInfo mBean : cldLimitInfoTemp) {
					if (mBean.roadIndex == -1) {
						for (int i = 0; i < rdItemNum -1; i++) {
							HPGuidanceAPI.HPGDRDInfo rdInfo = GuideRouteInfoManager.getRoadItem(i);
							HPGuidanceAPI.HPGDRDInfo rdInfoNext = GuideRouteInfoManager.getRoadItem(i+1);
							// Matches road item i when the narrow road's distance lies between its
							// lLength and the next item's lLength, with the lower bound included.
							if (mBean.distance >= rdInfo.lLength && rdInfoNext.lLength > mBean.distance) {
								mBean.roadIndex = i;
								mBean.roadName = TextUtils.isEmpty(rdInfo.uiName) ? "岔路口":rdInfo.uiName;
								break;
							}
						}
						// A road past the last pair goes to the last item and takes the
						// destination name. With fewer than two road items it stays at -1.
						if (-1 == mBean.roadIndex && rdItemNum > 1) {
						    mBean.roadIndex = rdItemNum > 1 ? rdItemNum - 1 : 0;
						    String destName = CldRoute.getDestination().uiName;
						    if (destName == null) {
	                            destName = "岔路口";
	                        }
							mBean.roadName = destName;
						}
					}
				}
			}
			// When items fail to load, the list is still cleared. Readers outside the lock can see
			// it empty between clear and addAll.
			synchronized (lock) {
				narrowRoads.clear();
				Vector<NarrowRoadInfo> mAddList = new Vector<NarrowRoadInfo>();
				for (NarrowRoadInfo mBean : cldLimitInfoTemp) {
					// Keeps only the first narrow road per road index. Unmatched ones, all at -1,
					// collapse into one.
					if (!hasSameRoad(mBean.roadIndex, mAddList)) {
						mAddList.add(mBean);
					}else{
						CldLog.i("ols","isHasSameRd delete ="+mBean.roadIndex);
					}
				}
				narrowRoads.addAll(mAddList);
				count = narrowRoads.size();
				// Runs on the caller's thread while lock is held, and gets the live list.
				if(null!=listener)
					listener.onNarrowRoadsUpdated(narrowRoads);
				
			}
		}
		return errorCode;
	}

	private boolean hasSameRoad(int reflectRdIndex, Vector<NarrowRoadInfo> cldLimitInfoTemp){
		boolean isHas = false;
		for (NarrowRoadInfo mBean : cldLimitInfoTemp) {
			if(mBean.roadIndex == reflectRdIndex){
				isHas = true;
				break;
			}
		}
		return isHas;
	}
	
	private class dealHpLimitDataRunnable implements Runnable {
		public void run() {
			updateNarrowRoads();
		}
		
	}
	
	public static CldNaRoadManager getInstance() {
		if (narrowRoadInfo == null) {
			narrowRoadInfo = new CldNaRoadManager();
		}
		return narrowRoadInfo;
	}
	
}
