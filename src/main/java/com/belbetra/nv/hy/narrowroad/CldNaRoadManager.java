/*
 * Builds the list of narrow-road warnings ahead on the current route from guidance data and keeps
 * it in one shared instance. updateNarrowRoads reads the engine's narrow-road items and turns each
 * item's distance into distance still ahead. It matches each item to a guidance road item to get
 * an index and a name. It then, under lock, replaces narrowRoads with at most one entry per road
 * index and notifies listener. Callers read the result through getNarrowRoads.
 */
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

public class CldNaRoadManager {

	private static CldNaRoadManager					instance	= null;
	/**
	 * Copy-on-write, so a caller iterating the list from getNarrowRoads or from the listener keeps
	 * a snapshot while a refresh rewrites it.
	 */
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
		if (time - lastQueryTime >= 1000 / 2) {
			// Set before any engine call, so an early return below still starts a new throttle
			// window and blocks calls for the next 500 ms.
			lastQueryTime = time;
			
			Vector<NarrowRoadInfo> newNarrowRoads = new Vector<NarrowRoadInfo>();
			HPGuidanceAPI guideApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
			int numOfNaRoad = guideApi.getNumOfNarrowInfo();
			if (numOfNaRoad > 0) {
				CldLog.i(logTag, "getNaRoadCount:" + numOfNaRoad);
				
				HPGuidanceAPI.HPGDInfo    gdInfo = GuideRouteInfoManager.getGuideInfo(false);
				if(gdInfo == null){
					return -1;
				}
				// Distance already travelled: total 10000 and remaining 7000 give 3000, so an item
				// at 4500 gets a remainingDistance of 1500.
				int goLen = gdInfo.lTotalDistance - gdInfo.lRemDistance;
				HPOSALDefine.HPTruckSetting truckSetting = CldRoute.getRoutePlanParam().truckSetting;
				if (truckSetting != null) {
					// errorCode stays 0 without a truck setting, so no items are read and the
					// stored list ends up empty.
					errorCode = guideApi.getNarrowInfos(truckSetting.uiLicenseNumberType, truckSetting.ulVehicleType);
				}
				if (errorCode > 0) {
					for (int i = 0; i < numOfNaRoad; i++) {
						HPGuidanceAPI.HPNarrowRoadInfo itemInfo = new HPGuidanceAPI.HPNarrowRoadInfo();
						guideApi.getNarrowItem(i, itemInfo);
						if (itemInfo != null) {
							NarrowRoadInfo road = new NarrowRoadInfo();
							road.point = itemInfo.wpoint;
							road.distance = itemInfo.Distance;
							road.remainingDistance = itemInfo.Distance - goLen;
							newNarrowRoads.add(road);
						}
					}
				}
				int rdItemNum = GuideRouteInfoManager.getRoadItemCount();
				// 为窄路匹配所在路段及路名
				for (NarrowRoadInfo road : newNarrowRoads) {
					if (road.roadIndex == -1) {
						for (int i = 0; i < rdItemNum -1; i++) {
							HPGuidanceAPI.HPGDRDInfo rdInfo = GuideRouteInfoManager.getRoadItem(i);
							HPGuidanceAPI.HPGDRDInfo rdInfoNext = GuideRouteInfoManager.getRoadItem(i+1);
							// Takes the first i whose length is at most the road's distance and
							// whose next item's length exceeds it; lengths 0, 500, 1200 and
							// distance 700 give index 1. The last item is not tested here.
							if (road.distance >= rdInfo.lLength && rdInfoNext.lLength > road.distance) {
								road.roadIndex = i;
								road.roadName = TextUtils.isEmpty(rdInfo.uiName) ? "岔路口":rdInfo.uiName;
								break;
							}
						}
						// An unmatched road goes to the last road item and takes the destination's
						// name; with one road item or none it keeps its index.
						if (-1 == road.roadIndex && rdItemNum > 1) {
						    road.roadIndex = rdItemNum > 1 ? rdItemNum - 1 : 0;
						    String destName = CldRoute.getDestination().uiName;
						    if (destName == null) {
	                            destName = "岔路口";
	                        }
							road.roadName = destName;
						}
					}
				}
			}
			// Duplicates by roadIndex keep only the first road, so indices 3, 3, 5 become 3 and 5.
			synchronized (lock) {
				narrowRoads.clear();
				Vector<NarrowRoadInfo> keptRoads = new Vector<NarrowRoadInfo>();
				for (NarrowRoadInfo road : newNarrowRoads) {
					if (!hasSameRoad(road.roadIndex, keptRoads)) {
						keptRoads.add(road);
					}else{
						CldLog.i("ols","isHasSameRd delete ="+road.roadIndex);
					}
				}
				narrowRoads.addAll(keptRoads);
				count = narrowRoads.size();
				if(null!=listener)
					listener.onNarrowRoadsUpdated(narrowRoads);
				
			}
		}
		// 0 when throttled, when no narrow roads are reported or when there is no truck setting;
		// -1 without guide info; otherwise the getNarrowInfos result.
		return errorCode;
	}

	private boolean hasSameRoad(int roadIndex, Vector<NarrowRoadInfo> addedRoads){
		boolean isHas = false;
		for (NarrowRoadInfo road : addedRoads) {
			if(road.roadIndex == roadIndex){
				isHas = true;
				break;
			}
		}
		return isHas;
	}
	
	private class UpdateNarrowRoadsRunnable implements Runnable {
		public void run() {
			updateNarrowRoads();
		}
		
	}
	
	public static CldNaRoadManager getInstance() {
		if (instance == null) {
			instance = new CldNaRoadManager();
		}
		return instance;
	}
	
}
