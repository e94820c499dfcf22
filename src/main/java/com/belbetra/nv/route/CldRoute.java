/*
 * Plans, re-plans and edits navigation routes through the engine's route-planning API, and holds
 * route-session state in static fields shared by every caller. init must run first, because it
 * stores the engine handles that almost every other method uses. planRoute picks a planner, runs
 * it synchronously or on the single route executor, and may retry once with a fallback strategy.
 * Multi-route state is kept in numOfMulRoute, isMulRouteSelected and the highlight and selection
 * indices, and many readers select a route before reading it. Road avoidance keeps a local cache
 * of avoided road UIDs, writes lists to the engine, re-plans, and restores the earlier list when a
 * step fails.
 */
package com.belbetra.nv.route;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.nv.config.CldTestConfig;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.hy.check.CldCheckManager;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.hy.narrowroad.CldNaRoadManager;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.util.RoutePlanValidator;
import com.belbetra.nv.route.entity.RouteDescItem;
import com.belbetra.nv.route.entity.RouteDetailItemComparator;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IAvoidRoadListner;
import com.belbetra.nv.route.listener.ICancleAvoidRoadListner;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.nv.route.listener.IYawingRePlanListener;
import com.belbetra.nv.route.planner.AbstractRoutePlanner;
import com.belbetra.nv.route.planner.DefaultRoutePlanner;
import com.belbetra.nv.route.planner.RoutePlannerHolder;
import com.belbetra.nv.route.type.RouteType;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.state.NaviStateHolder;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import hmi.mapctrls.HPMapAPI.HPMapUserSettings;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPAppEnv;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPString;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPGuidanceAPI.HPGDRDInfo;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPKintrAPI.HPKINTRROUTESRCHTYPE;
import hmi.packages.HPLocAPI.HPLocRefreshResult;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPOSALDefine.NaviMdRPRoadTmcStateItem;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPErrorInfo;
import hmi.packages.HPRoutePlanAPI.HPRPLink;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRPSegment;
import hmi.packages.HPRoutePlanAPI.HPRPSuggestRestrictInfo;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CldRoute {
    private static HPSysEnv sysEnv = null;
    private static HPRoutePlanAPI routePlanApi = null;
    private static HPOSEXAPI osExApi = null;
    /**
     * Number of yaw re-plans that have failed in a row. A failed re-plan increments it and a
     * successful one resets it to 0; the re-plan back-off interval is derived from it.
     */
    private static AtomicInteger autoReplanCount = new AtomicInteger(0);
    /**
     * Time in milliseconds of the last yaw re-plan attempt that got past the back-off check. It is
     * compared with the current time to throttle later attempts.
     */
    private static long lastReplanTime = 0L;
    private static RoutePlanParam routePlanParam;
    private static AtomicBoolean isPlanningRoute = new AtomicBoolean(false); /* 是否在算路 */
    private static AtomicBoolean isYawingReplanningRoute = new AtomicBoolean(false); /* 是否在偏航算路 */
    /**
     * Number of alternative routes reported for the current multi-route plan. Avoid and
     * cancel-avoid re-plans refresh it from the engine's error info, and it is 0 when no
     * multi-route plan is active.
     */
    private static int numOfMulRoute = 0;
    /**
     * Condition passed to every engine plan call made from this class, and the low byte of each
     * combined index-and-condition value sent to select and highlight.
     */
    private static int routePlanMode = 1;
    /**
     * Option bits for engine plan calls. Bit 8 marks a multi-route plan here: containHighWay
     * checks it, and the avoid methods replace the whole value with 32 when it is set.
     */
    private static int routePlanOption = 0;
    private static AtomicBoolean isMulRouteSelected = new AtomicBoolean(false); /* 是否选中某条路 */
    /**
     * Index from 1 to 3 of the last route chosen with selectMulRoute. It starts at 1 and
     * resetLocalRouteParams sets it back to 1.
     */
    private static int selectMulRouteIndex = 1;
    private static int highLightMulRouteIndex = 0;   //高亮的多路线索引号
    /**
     * Set by cancleRoutePlan and cleared at the start of each planRoute. It is volatile so that
     * the executor thread sees a cancel made from another thread once the plan call returns.
     */
    private static volatile boolean isRouteCancelled = false; /* 是否被取消算路 */
    /**
     * Local copy of the avoided road UIDs. getAvoidRoadUIDs returns it only when the engine
     * reports none, and applyAvoidRoadUIDs replaces it with the last list it wrote.
     */
    private static ArrayList<HPRoadUID> avoidRoadUIDs = new ArrayList<HPRoadUID>();
    /**
     * Native buffer holding a copy of the suggested route, made by copyRoute2Memory. It is freed
     * when the route is copied back, when a new copy is made, or when the route is cleared.
     */
    private static HPDefine.HPPointer routeBuffer;
    private static int routeBufferSize = 0;
    public static boolean routeEnabled = true;
    /**
     * Single-thread executor, so asynchronous planning, asynchronous yaw re-plans and avoid edits
     * run one at a time in the order they were submitted.
     */
    private static ExecutorService routeExecutor = Executors.newSingleThreadExecutor();
    public static AbstractRoutePlanner routePlanner;
    /**
     * Type of the last route that planned successfully. The TMC refresh setting is restored from
     * it when a plan fails or is cancelled.
     */
    public static RouteType routeType = RouteType.NONE;
    public static String routeLogTag = "RP";
    /**
     * 离线图标记：-1 表示未初始化；
     * 存在440400离线图时 flag += 4；
     * 存在440300离线图时 flag += 10；
     */
    private static int offlineMapFlag = -1;

    public static List<String> routeTags = new ArrayList<String>();  /*路线标签集合*/
    public static List<Integer> routeEtas = new ArrayList<Integer>();  /*路线的ETA值*/
    /**
     * Flag kept only for its getter and setter; nothing else in this class reads it.
     */
    private static boolean hasLoadDriverRoute;


    public static RoutePlanParam getRoutePlanParam()
    {
        return routePlanParam;
    }

    public static boolean isMulRouteSelected() {
        return isMulRouteSelected.get();
    }

    public static boolean isPlanningRoute() {
        return isPlanningRoute.get();
    }

    public static void setPlanningRoute(boolean isPlanningRoute) {
        CldRoute.isPlanningRoute.set(isPlanningRoute);
    }

    public static boolean isYawingReplanningRoute() {
        return isYawingReplanningRoute.get();
    }

    public static void setYawingReplanningRoute(boolean isYawingReplanningRoute) {
        CldRoute.isYawingReplanningRoute.set(isYawingReplanningRoute);
    }

    public static int getHighLightMulRouteIndex() {
        return highLightMulRouteIndex;
    }


    /**
     * The cancelled flag is set before the engine is asked to stop. A plan running on the executor
     * checks the flag after plan() returns and then reports onRoutePlanCancle instead of a result.
     */
    public static int cancleRoutePlan() {
        isPlanningRoute.set(false);
        isRouteCancelled = true;
        return routePlanApi.cancelRouteCalc();
    }

    /**
     * 设置多路线数目
     * @param multRouteMum
     */
    public static void setMultRouteMum(int multRouteMum){
        numOfMulRoute = multRouteMum;
    }

    /**
     * 是否经过轮渡
     * @return
     */
    public static boolean containFerry() {
        // Asks the engine about the route planned under the current plan mode.
        return routePlanApi.containFerry(getRoutePlanMode());
    }

    /**
     * 指定索引的路线是否包含高速
     * @param index 路线索引
     * @return
     */
    public static boolean containHighWay(int index) {
        // When multiple routes are planned, none is selected yet and option bit 8 is set, the
        // route at index is selected first so that the guidance road list describes that route.
        boolean contain = false;
        if(getNumOfMulRoute() > 0  && !isMulRouteSelected.get()
                    && 8 == (getPlanOption() & 8)) {
            selectMulRoute(index);
        }
        // Walks the guidance roads of the selected route. The first road whose eRoadType is 2 or
        // more makes the result true and ends the scan.
        for(int i = 0; i < GuideRouteInfoManager.getRoadCount(); i++)
        {
            HPGuidanceAPI.HPGDRDInfo road = GuideRouteInfoManager.getRoadInfo(i);
            int eRoadType = road.eRoadType;
            if (2 <= eRoadType)
            {
                contain = true;
                // Re-plans the cached multi-route set so the temporary selection is dropped. This
                // happens only when a matching road is found; with no match the selection made
                // above stays in place.
                mulRouteCachePlan(null);
                break;
            }
        }
        return contain;
    }

    /**
     * Stores the engine handles and resets the re-plan counters and planning flags. It throws
     * IllegalArgumentException when the environment or its route-plan API is null, and sysEnv is
     * assigned before that check. A new engine listener is registered on every call.
     */
    public static void init(HPSysEnv hpSysEnv) {
    	sysEnv = hpSysEnv;
        if(hpSysEnv == null){
            throw new IllegalArgumentException("CldRoute_cldroute init error.");
        }
        routePlanApi = hpSysEnv.getRoutePlanAPI();
        osExApi = hpSysEnv.getOSEXAPI();
        if(routePlanApi == null){
            throw new IllegalArgumentException("CldRoute_cldroute init error.");
        }
        if(routeExecutor == null){
        	routeExecutor = Executors.newSingleThreadExecutor();
        }
        if(routeExecutor == null){
            throw new IllegalArgumentException("create threadPool fail.");
        }
        if(avoidRoadUIDs == null){
            avoidRoadUIDs = new ArrayList<HPRoadUID>();
        }
        CldEngine.getInstance().registEngineListener(new RouteEngineListener());
        autoReplanCount.set(0);
        lastReplanTime = 0L;
        isPlanningRoute.set(false);
        isYawingReplanningRoute.set(false);
    }
    
    /**
     * Returns true only when the engine has a selected condition above 0 and there is at least one
     * route.
     */
    public static boolean isPlannedRoute(){
    	boolean isPlanRoute = false;
    	if(routePlanApi != null){
    		int iSelConNum = routePlanApi.getCurSelectedCondition();
    		int tRouteNum;
    		// For an online plan with several alternatives, the local count numOfMulRoute is used;
    		// otherwise the engine's own route count is used.
    		if(isOnlineRoute() && numOfMulRoute > 0) {
    			tRouteNum  = numOfMulRoute;
    		}else {
    			tRouteNum  = routePlanApi.getNumOfRoutes();
    		}
    		if(iSelConNum > 0 && tRouteNum > 0){
    			isPlanRoute = true;
    		}
    	}
    	return isPlanRoute;
    }
    
    /**
     * 获取当前路线从当前位置起的高速总距离
     * @param selIndex
     * @return
     */
    public static int getTotalHightWayDisOfRoute(int selIndex){
    	// Sums highway length from the vehicle's current segment and link to the end of the route.
    	// selIndex is not used.
    	int totalKm = 0;
    	HPLongResult pDetialIdx = new HPLongResult();
    	HPLongResult pSugLinkIdx = new HPLongResult();
    	HPLongResult piSegIdx = new HPLongResult();
    	HPLongResult piLinkIdx = new HPLongResult();
    	// Reads the current segment and link index from the engine; the detail and suggested-link
    	// outputs are ignored.
    	routePlanApi.getCurSegIdxAndLinkIdx(pDetialIdx, pSugLinkIdx, piSegIdx, piLinkIdx);
    	short iSegIdx = (short) piSegIdx.getData();
    	short iLinkIdx = (short)piLinkIdx.getData();
    	HPLongResult pNumOfDLinks = new HPLongResult();
    	HPLongResult pNumOfSegments = new HPLongResult();
    	routePlanApi.getNumOfItems(pNumOfDLinks, pNumOfSegments);
    	int iNumOfSegments = pNumOfSegments.getData();
    	HPRPLink ptRpLink = new HPRPLink();
    	HPRPSegment ptRpSegment = new HPRPSegment();
    	int iSegNumOfLinks ;
    	// Only the starting segment begins at the current link; iLinkIdx is reset to 0 after it,
    	// so every later segment is summed from its first link. Segments or links the engine fails
    	// to return are skipped.
    	for (int i = iSegIdx; i < iNumOfSegments; i++) {
    		if (0 == routePlanApi.getSegmentByIndex((short) i, ptRpSegment)) {
    			iSegNumOfLinks = ptRpSegment.NumOfLinks;
    			for (int j = iLinkIdx; j < iSegNumOfLinks; j++) {
    				if (0 == routePlanApi.getLinkByIndex((short) i, (short) j, ptRpLink)) {
    					if(1 == ptRpLink.IfHighway){
    						// The very first link of the route adds the segment's start-to-node
    						// distance instead of the link length, and the very last link adds the
    						// node-to-end distance. For example, with 3 segments, a highway link
    						// at segment 2, last link adds NodeToEndDistance.
    						if ((i == 0) && (j == 0)) {
    							totalKm += ptRpSegment.StartToNodeDistance;
    						} else if((i == (iNumOfSegments-1)) && (j == (iSegNumOfLinks - 1))){
    							totalKm += ptRpSegment.NodeToEndDistance;
 							}else{
 								totalKm += ptRpLink.Length;
 							}
    					}

    				}
    			}
    		}
    		iLinkIdx = 0;
    	}
    	return totalKm;
    }

    /**
     * Returns 0 before init, when the engine handle is still null.
     */
    public static int getNumOfRoutes() {
    	return routePlanApi != null ? routePlanApi.getNumOfRoutes() : 0;
    }

    /**
     * Position 0 holds route 1, because saveRouteAttr stores engine indices 1 to N in order.
     * Returns an empty string after clearRoute has set the list to null, or when position is past
     * the end.
     */
    public static String getRouteTag(int position) {
    	if(routeTags != null && routeTags.size() > position) {
    		return routeTags.get(position);
    	}
    	return "";
    }

    /**
     * Same indexing as getRouteTag; returns 0 when the list is null or too short.
     */
    public static int getETATime(int position) {
    	if(routeEtas != null && routeEtas.size() > position) {
    		return routeEtas.get(position);
    	}
    	return 0;
    }

    /**
     * The start point is the current centre of the map view, not a location fix. It is given a
     * fixed display name.
     */
    public static HPRoutePlanAPI.HPRPPosition getCurNaviPos() {
        HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
        HPMapView mapView = sysEnv.getMapView();
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        mapView.getCenter(0, point);
        start.setPoint(point);
        start.uiName = "我的位置";
        return start;
    }

    //获取默认条件
    public static int getPlanCondition(){
        // The selected condition is narrowed to a byte before it is passed to the engine's
        // condition decoder.
        return  HPRoutePlanAPI.NAVI_HC_RP_GETCONDITION((byte) routePlanApi.getCurSelectedCondition());
    }

    /**
     * Passes -1 as the index to the engine.
     */
    public static int getYvsBRestrictionNumByIndex(){
        return routePlanApi.getYvsBRestrictionNumByIndex(-1);
    }
    /**
     * 获取规划路线时的路线选择参数
     * @return
     */
    public static int getPlanOption(){
        return routePlanOption;
    }

    /**
     * 路线索引和算路条件合并
     * @param idx：排序索引 
     * @param planMode：规划路线时的条件
     * @return
     */
    public static int getMulRouteIndexCondition(int idx, int planMode){
    	// Packs a route index into bits 8 to 15 and a plan condition into bits 0 to 7. For
    	// example, index 2 and mode 1 give (2 << 8) | 1 = 513, and values above 255 are cut to
    	// their low 8 bits.
    	return  (idx & 0xFF) << 8 | (planMode & 0xFF);
    }
    

    /**
     * 获取算路条件
     * @param indexCondition
     * @return
     */
    public static int getMulRouteCondition(int indexCondition){
    	// Inverse of the low byte of getMulRouteIndexCondition: 513 gives 1.
    	return  indexCondition & 0xFF;
    }
    
    
    /**
     * 获取下标索引
     * @param indexCondition
     * @return
     */
     public static int getMulRouteindex(int indexCondition){
     	// Inverse of the high byte of getMulRouteIndexCondition: 513 gives 2.
     	return  (indexCondition >> 8) & 0xFF;
     }


    /**
     * 获取路线总数
     * @return
     */
    public static int getNumOfMulRoute(){
        return numOfMulRoute;
    }

     
     /**
      * 获取路线总距离和总时间
      * @param routeIndex
      * @param out_totalDistance
      * @param out_totalTime
      * @return
      */
     public static int getMulRouteDisAndTime(int routeIndex, HPLongResult out_totalDistance, HPLongResult out_totalTime){
         // The distance and time are looked up with the route index combined with the current plan
         // mode, the same key that select and highlight use.
         int indexCondition = getMulRouteIndexCondition(routeIndex, routePlanMode);
         return GuideRouteInfoManager.getRouteDisAndTime(indexCondition, out_totalDistance, out_totalTime);
     }

     /**
      * 多路线碰撞测试
      * @param x x坐标
      * @param y y坐标
      * @param in_nLineWidth 路线宽度
      * @param in_nMapZoom 比例尺级别
      * @return
      */
     public static  int hitMultRouteTest(int x, int y, int in_nLineWidth, int in_nMapZoom){
         // Returns -1 without asking the engine when neither map-view readiness flag is set, or
         // when the screen point cannot be converted to world coordinates.
         int res = -1;
         HPDefine.HPLPoint clickPoint = new HPDefine.HPLPoint();
         if(!CldMapApi.isMapViewCreated && !NaviStateHolder.getInstance().isMapViewReady)
             return res;
         HPDefine.HPWPoint point = CldCoordUtil.screen2World(x, y);
         if(point != null){
        	 clickPoint.x = point.x;
        	 clickPoint.y = point.y;
            	HPMapView mpMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
     		HPLongResult hr = new HPLongResult();
     		HPLongResult vr = new HPLongResult();
     		// The hit tolerance in world units is the line width times the larger of the
     		// horizontal and vertical map units per pixel. For example, width 10 with 3 and 5
     		// units per pixel gives 50.
     		int lScaleMapLevel = mpMapView.getScaleValue(in_nMapZoom);
     		mpMapView.getMapUnitsPerVSNPixel(1, hr, vr);
     		int value = hr.getData() > vr.getData() ? hr.getData() : vr.getData();
     		int lPointSize = in_nLineWidth * value;
     		HPLRect out_ptWorldClip = new HPDefine.HPLRect();
     		mpMapView.getWorldClip(out_ptWorldClip);
     		res = routePlanApi.hittestMultiRoute(clickPoint, lPointSize, lScaleMapLevel, out_ptWorldClip);
         }
         return res;
     }
     
     /**
      * 由路线索引号获取路线计算条件：2、16，否则按是否躲避拥堵返回100或1
      * @param index
      * @param isSetAvoidTmc
      * @return
      */
      public static int getMulRouteSingleRoutePlanModeByIndex(int index, boolean isSetAvoidTmc){
      	// Condition bit 2 is checked before bit 16, so a code of 18 (2 and 16) gives 2. A code
      	// with neither bit gives 100 when TMC avoidance is set and 1 otherwise. The avoid code
      	// from the engine is read but not used.
      	int mode = 1;
      	HPLongResult out_ConditionCode = new HPLongResult();
  		HPLongResult out_AvoidCode = new HPLongResult();
  		routePlanApi.getEachConditionByIdx(index, out_ConditionCode, out_AvoidCode);
      	if((out_ConditionCode.getData() & 2) == 2){
      		mode = 2;
      	}else{
      		if((out_ConditionCode.getData() & 16) == 16){
      			mode = 16;
      		}else{
      			if(isSetAvoidTmc){
      				mode = 100;
  			}
  		}
  	}
  		return mode;
      }
    
    /**
     * 高亮指定路线
     * @param index：路线索引号（1-3）
     * @return 接口调用结果：0 设置成功;-1 设置失败；
     */
    public static int highlightMulRoute(int index){
    	// Indices outside 1 to 3 are rejected with -1 and leave the highlight index unchanged; 0,
    	// the initial highlight index, is among them.
    	int result = -1;
    	if(index > 0 && index < 4){
			int routePlanModeIndex = getMulRouteIndexCondition(index, routePlanMode);
	    	routePlanApi.highlight(routePlanModeIndex);
	    	highLightMulRouteIndex = index;
	    	result = 0;
		}
    	return result;
    }
    
	 /**
	  * 获取道路UID集合的形状点
	  * @param in_ptRoadUID
	  * @param in_lNumOfRoadUIDs
	  * @param out_ptPoints
	  * @param in_out_lpNumOfPoints
	  * @return
	  */
    public static int getShapePointsOfRoadUIDEx(HPRoadUID[] in_ptRoadUID, int in_lNumOfRoadUIDs, HPWPoint[] out_ptPoints,HPLongResult in_out_lpNumOfPoints){
		return routePlanApi.getShapePointsOfRoadUIDEx(in_ptRoadUID, in_lNumOfRoadUIDs, out_ptPoints, in_out_lpNumOfPoints);
    }
    
    /**
     * 选中指定路线
     * @param index：路线索引号（1-3）
     * @return 接口调用结果：0 设置成功;-1 设置失败；
     */
    public static int selectMulRoute(int index){
    	// Besides telling the engine, it marks a route as selected, records the index and saves
    	// the engine parameters. Out-of-range indices change nothing and return -1.
    	int result = -1;
    	if(index > 0 && index < 4){
			int routePlanModeIndex = getMulRouteIndexCondition(index, routePlanMode);
	    	routePlanApi.select(routePlanModeIndex);
	    	isMulRouteSelected.set(true);
	    	selectMulRouteIndex = index;
            saveParams();
	    	result = 0;
		}
    	return result;
    }
    
    /**
     * 获取已选择的路线编号
     * @return
     */
    public static int getSelectMulRouteIndex(){
    	return selectMulRouteIndex;
    }
    
    
    /**
     * 设置路线显示方式
     * @param routeShowMode ：0、1 按当前选中条件显示并设置地图显示模式；2 显示默认路线
     * @return
     */
    public static int setRouteShowMode(int routeShowMode){
    	// Modes 0 and 1 display the current condition and then write the map's route display mode
    	// (0 for mode 0, 1 for mode 1); the result comes from the map settings call. Mode 2
    	// displays condition 0, and any other mode, or a null API, returns -1.
    	int result = -1;
    	if(routePlanApi != null) {
    		switch (routeShowMode) {
			case 0:
			case 1: {
				routePlanApi.display(routePlanApi.getCurSelectedCondition());
				HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
				HPMapUserSettings userSetting = new HPMapUserSettings();
				mapView.getUserSettings(userSetting);
				userSetting.eDisplayRouteMode = (short) (routeShowMode == 0 ? 0 : 1);
				result = mapView.setUserSettings(userSetting);
			    break;
			}
			case 2: {
				result = routePlanApi.display(0);
				break;
			}
    		}
    	}
    	return result;
    }

    /**
     * 获取推荐的重设点
     *
     */
    public static HPDefine.HPWPoint getRestructPos(HPRPSuggestRestrictInfo res){
        // Picks the link just before the suggested restriction. A link index above 0 gives the
        // previous link in the same segment. Link 0 of a later segment gives the last link of the
        // previous segment. Link 0 of segment 0 uses that link itself. The link's ToNode
        // coordinates are returned.
        HPRPLink linkinfo = new HPRPLink();
        if(res.LinkIndex > 0) {
            routePlanApi.getLinkByIndex(res.SegIndex, (short) (res.LinkIndex - 1), linkinfo);
        }else if(res.LinkIndex == 0 && res.SegIndex > 0){
            HPRPSegment tRpSegment = new HPRPSegment();
            routePlanApi.getSegmentByIndex((short) (res.SegIndex - 1), tRpSegment);
            routePlanApi.getLinkByIndex((short) (res.SegIndex - 1), (short) (tRpSegment.NumOfLinks-1), linkinfo);
        } else{
            routePlanApi.getLinkByIndex(res.SegIndex, res.LinkIndex, linkinfo);
        }
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        wPoint.x = linkinfo.ToNodeX;
        wPoint.y = linkinfo.ToNodeY;
        return wPoint;
    }

    /**
     * Re-plans the multi-route set on the calling thread. The temporary-selection readers call it
     * to put the alternatives back after reading one route.
     */
    public static int mulRouteCachePlanSync(){
    	int result = -1;
    	int route = getNumOfMulRoute();
		// Plans only when no road UIDs are avoided, as mulRouteCachePlan does. With a single route
		// the selection flag is cleared but nothing is planned and -1 is returned.
		if(route > 0 && getAvoidRoadUIDs().size() <= 0){
	    	isMulRouteSelected.set(false);
			if(route > 1) {
				result = routePlanApi.plan(getRoutePlanMode(), routePlanOption);
			}
    	}
    	return result;
    }

    /**
     * 多路线缓存
     * @return
     */
    public static int mulRouteCachePlan(final IRoutePlanListener routPlanListener){
    	// onRoutePlanStart is reported first. With one route or none, or when road UIDs are being
    	// avoided, success is reported at once and nothing is planned.
    	int result = -1;
    	if(routPlanListener != null){
    		routPlanListener.onRoutePlanStart();
    	}
    	if(getNumOfMulRoute() > 1){
    	if(getAvoidRoadUIDs().size() > 0){
    		if(routPlanListener != null){
        		routPlanListener.onRoutePlanSucess();
        	}
    	}else {
	    	isMulRouteSelected.set(false);
	    	
	    	// The plan runs on the general task pool, not on routeExecutor, so it is not ordered
	    	// with other route work. The method returns -1 on every path; the outcome reaches the
	    	// caller only through the listener.
	    	CldTask.execute(new Runnable() {
	        	@Override
	        	public void run() {
	        		int result = routePlanApi.plan(routePlanMode, routePlanOption);
	        		if(0 == result){
	        			if(routPlanListener != null){
	        				routPlanListener.onRoutePlanSucess();
                    }
	        		}else{
	        			if(routPlanListener != null){
	        				routPlanListener.onRoutePlanFail(result);
                  }
	        		}
	        	}
	        });
    	}
    	}else{
        	if(routPlanListener != null){
				routPlanListener.onRoutePlanSucess();
            }
    	}
    	return result;
    }
    
    /**
     * 获取数组长度
     * @return 数组长度
     */
    public static int getRouteTmcStateNum() {
    	// Number of TMC state items for the planned route, to be read with getRouteTmcItem.
    	return routePlanApi.getRpRoadTMCStateNum();
    }
    
    /**
     * 获取指定索引的tmc信息
     * @param index
     * @return
     */
    public static int getRouteTmcItem(int index, HPLongResult dis, NaviMdRPRoadTmcStateItem tmcItem) {
    	return routePlanApi.getRpRoadTMCStateItem(index, dis, tmcItem);
    }
    /**
     * 获取 缺失区域
     * @param errorInfo
     * @return
     */
    public static ArrayList<String> getOffLineFailMissCitys(HPRoutePlanAPI.HPRPErrorInfo errorInfo){
        // Only city IDs above 0 are looked up, and the name is taken from element 1 of the lookup
        // result. Entries with an empty name are dropped; duplicates and order are kept. A null
        // errorInfo gives an empty list.
        ArrayList<String> sRemarkName = new ArrayList<String>();
           if(errorInfo != null){
               int[] cityIDs = errorInfo.getLpMissingCityIDs();
               if(cityIDs!= null && cityIDs.length > 0){
                 for(int i = 0; i < cityIDs.length; i++){
                     int cityId = cityIDs[i];
                     if(cityId > 0){
                         Object[] startCityStr = CldSearchUtils.getSingleDistrict(cityId,2);
                         if(startCityStr != null && !TextUtils.isEmpty((String)startCityStr[1])){
                        	 sRemarkName.add((String)startCityStr[1]);                           
                          }

                      }
                  }

              }
           }
       return sRemarkName;
    }

    
    /**
     * 算路
     *
     * @param routePlanParam 算路数据参数实例
     * @param routePlanListener
     * @return 算路结果
     * @see com.belbetra.nv.route.listener.IRoutePlanListener
     */
    public static int planRoute(RoutePlanParam routePlanParam, IRoutePlanListener routePlanListener) {
        // Runs asynchronously; see the three-argument overload.
        return planRoute(routePlanParam, false, routePlanListener);
    }

    /**
     * Writes 120 to online parameter 13 when refresh is on and 0 when it is off. Walking routes
     * turn it off.
     */
    private static void setTmcRefresh(boolean isRefresh) {
        HPDefine.HPLongResult param = new HPDefine.HPLongResult();
        if (isRefresh) {
            param.setData(120);
        } else {
            param.setData(0);
        }
        CldNvBaseEnv.getHpSysEnv().getCommonAPI().setOnlineParams(13, param);
    }

    /**
     * Computed only once, on the first plan; later calls keep the value. The possible results are
     * 0, 4, 10 or 14 (both maps present).
     */
    private static void initOfflineMapFlag() {
        if (offlineMapFlag == -1) {
            offlineMapFlag = 0;
            HPLongResult mapID = new HPLongResult();
            mapID.setData(440400);
            if (CldMapMgrUtil.isOfflineMapExist(null, mapID)) {
                offlineMapFlag += 4;
            }
            mapID = new HPLongResult();
            mapID.setData(440300);
            if (CldMapMgrUtil.isOfflineMapExist(null, mapID)) {
                offlineMapFlag += 10;
            }
        }
    }

    /**
     * The guidance route is marked invalid and the cached location is cleared before planning, and
     * onRoutePlanStart is reported before any work. The planner is chosen from the parameters, and
     * its route type decides the voice mode, TMC refresh and freight functions.
     */
    public static int planRoute(final RoutePlanParam routePlanParam, boolean isSync, final IRoutePlanListener routePlanListener) {
        GuideRouteInfoManager.routeInfoValid = false;
        CldLocator.setLocation(null, false);
        initOfflineMapFlag();
        if (routePlanListener != null) {
            routePlanListener.onRoutePlanStart();
        }

        routePlanner = RoutePlannerHolder.createPlanner(routePlanParam);

        if(routePlanner != null && routePlanner.getRouteType() == RouteType.WALK) {
            CldNvSetting.setNaviVoicePlayMod(2);
            setTmcRefresh(false);
            CldEngine.getInstance().openHYFunc(false);
        } else {
            CldNvSetting.setNaviVoicePlayMod(CldSetting.getInt("CldNvSetting_naviVoicePlayMod", 1));
            setTmcRefresh(true);
            if (routePlanner != null && routePlanner.getRouteType() == RouteType.FREIGHT) {
                CldEngine.getInstance().openHYFunc(true);
            } else {
                CldEngine.getInstance().openHYFunc(false);
            }
            // 当前位置定位状态良好，则使用当前位置的误差阈值。
            if (CldLocator.isLocationRecent()) {
                HPLongResult res = new HPLongResult();
                res.setData(10);
                routePlanApi.setParams(16, res);
            }
        }

        // Stored as the current parameters; the yaw re-plan later reads and edits the truck
        // settings and start point held here.
        CldRoute.routePlanParam = routePlanParam;
        isRouteCancelled = false;
        int result = 0;
        // The synchronous path reports only onRoutePlanStart and returns the planner's code
        // directly; no fallback is tried and no success or failure callback is made.
        if(isSync){
            result = routePlanner.plan();
            if(0 == result){
                routeType = routePlanner.getRouteType();
            } else {
                setTmcRefresh(routeType != RouteType.WALK);
            }
        } else {
            if(routeExecutor == null){
                routeExecutor = Executors.newSingleThreadExecutor();
            }
            // On the asynchronous path the method returns 0 at once, and the result is delivered
            // through the listener from the executor thread.
            routeExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    int result = routePlanner.plan();
                    // Requires the planner to be a DefaultRoutePlanner; the cast throws otherwise.
                    HPRoutePlanAPI.HPRPErrorInfo errorInfo = ((DefaultRoutePlanner)routePlanner).getErrorInfo();
                    // A fallback is tried only for a failed plan with no enterprise parameters, a
                    // code other than 4 or 5, error info present, and an engine code other than
                    // 123.
                    if(result != 0
                            && routePlanParam.enterpriseParam == null
                            && result != 4
                            && result != 5
                            && errorInfo != null
                            && errorInfo.lRpRet != 123) {
                        switch (routePlanParam.strategy) {
                            case 2:
                                // Strategy 2 falls back only when the plan was not online: option
                                // bits are cleared and strategy 1 is planned with a new planner.
                                if (!isOnlineRoute()) {
                                    routePlanParam.planOption = 0x0;
                                    routePlanParam.strategy = 1;
                                    AbstractRoutePlanner fallbackPlanner = RoutePlannerHolder.createPlanner(routePlanParam);
                                    result = fallbackPlanner.plan();
                                }
                                break;
                            case 3:
                                if (isOnlineRoute() && isRetryableErrorCode(errorInfo.lRpRet)
                                        && RoutePlanValidator.allPointsInOfflineMap(routePlanParam)) {
                                    // Clears only the bit worth 8 in planOption and keeps all the
                                    // others.
                                    routePlanParam.planOption &= 0xFFFFFFF7;
                                    // For example, planOption 40 (32 and 8) becomes 32 before the
                                    // retry with strategy 0. The fallback's code replaces the
                                    // first result.
                                    routePlanParam.strategy = 0;
                                    AbstractRoutePlanner fallbackPlanner = RoutePlannerHolder.createPlanner(routePlanParam);
                                    result = fallbackPlanner.plan();
                                }
                                break;
                        }
                    }
                    // 算路被取消
                    if(isRouteCancelled){
                    	setTmcRefresh(routeType != RouteType.WALK);
                        if(routePlanListener != null){
                            routePlanListener.onRoutePlanCancle();
                        }
                    }else{
                        if(result == 0){
                            routeType = routePlanner.getRouteType();
                            // 保存路线标签和ETA
                            saveRouteAttr();
                            CldLimitManager.getInstance().dealHpLimitData();
                            // Narrow roads and limit checks are refreshed only for project type 2
                            // or when engine flag bit 2 is set.
                            if(2 == CldNvBaseEnv.getProjectType() || (CldEngine.getInstance().funcFlags & 0x2) == 0x2) {
                                CldNaRoadManager.getInstance().updateNarrowRoads();
                                CldCheckManager.getInstance().refreshLimits();
                            }
                            if(routePlanListener != null){
                                routePlanListener.onRoutePlanSucess();
                            }
                        } else {
                            setTmcRefresh(routeType != RouteType.WALK);
                            if(routePlanListener != null){
	                            // An engine-level failure (-1 with error info) reports the
	                            // engine's own code, for example 110, instead of -1.
	                            if (-1 == result && errorInfo != null) {
	                                routePlanListener.onRoutePlanFail(errorInfo.lRpRet);
	                            } else {
	                                routePlanListener.onRoutePlanFail(result);
	                            }
                            }
                        }
                    }
                }
            });
        }
        return result;
    }


    public static void addPass(HPRPPosition pos) {
        // Invalid positions are ignored without any error. Only x, y and the name are passed to
        // the engine.
        if (!RoutePlanValidator.isValidPosition(pos)) {
            return;
        }
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = pos.getPoint().x;
        point.y = pos.getPoint().y;
        routePlanApi.addPassed(point, pos.uiName);
    }

    /**
     * 清除所有途经点
     */
    public static void clearPass() {
        // Clears every pass point in one call.
        routePlanApi.clearParams(8);
    }

    public static void addAvoid(HPRPPosition pos) {
        // Invalid positions are ignored, as in addPass.
        if (!RoutePlanValidator.isValidPosition(pos)) {
            return;
        }
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = pos.getPoint().x;
        point.y = pos.getPoint().y;
        routePlanApi.addAvoided(point, pos.uiName);
    }

    /**
     * 清除所有避经点
     */
    public static void clearAvoid() {
        // Clears every avoid point. clearAvoidRoadUIDs clears this same parameter group too.
        routePlanApi.clearParams(4);
    }

    /**
     * 偏航重算路
     *
     */
    public static void yawingReplanRoute(final HPLocRefreshResult lRefreshResult, final IYawingRePlanListener yawingRePlanListener,
                                         boolean isSync) {
        // Returns without doing anything while any plan or re-plan is running, when the engine
        // does not ask for a re-plan, or when no route is planned.
        if(isYawingReplanningRoute() || isPlanningRoute()
        		|| !lRefreshResult.blNeedToReplan
        		|| !isPlannedRoute()){ /* 正在算路或不需要重算 */
            return;
        }
        // The flag is set before the work is queued, so a second call made in the meantime returns
        // at the guard above. The finally block below clears it.
        setYawingReplanningRoute(true);

        //算路前如有途经点，则先清空
        if ((getNumOfPass() > 0) && GuideRouteInfoManager.clearPassOnReplan) {
            //先清除所有的途经点
            clearPass();
        }
        Runnable yaWingRunnable = new Runnable() {
            @Override
            public void run() {
            	try {
                setYawingReplanningRoute(true);
                    //对重算频率进行判断，如果距离上次重算的间隔小于一定时间，则直接退出
                    long current = System.currentTimeMillis();
                    int count = autoReplanCount.get();
                    // Back-off after failures: 5000 ms times the failure count, capped at 30000 ms
                    // with a network connection, and a flat 5000 ms without one. For example, 3
                    // failures online give 15000 ms and 8 give 30000 ms. Returning early here does
                    // not update lastReplanTime.
                    if (count > 0) {
                        long replanInterval = 5000 * count;
                        if (CldPhoneNet.isNetConnected()) {
                            if (replanInterval >= 30 * 1000) {
                                replanInterval = 30 * 1000;
                            }
                        } else {
                            replanInterval = 5000;
                        }
                        if (current - lastReplanTime < replanInterval) {
                            return;
                        }
                    }

                    // 重算
                    routePlanApi.backup();
                    if(yawingRePlanListener != null ){
                        yawingRePlanListener.onYaWingRePlanRouteStart();
                    }

                    int ret = 0;
                    // 如果当前位置是最近的，且当前路线都在离线图内，不再进行重算路，直接用离线进行算路
                    if (CldLocator.isLocationRecent()  &&
                            RoutePlanValidator.isGuideRoadsOfflineCovered()) {

                        HPLongResult res = new HPLongResult();
                        res.setData(10);
                        routePlanApi.setParams(16, res);
                        clearRoute_Engin();
                        setStart(getCurNaviPos());
                        setCalRouteNetAction(0);
                        ret = routePlanApi.plan(getRoutePlanMode(), 0);
                    } else {
                        // The flag tells the engine whether the deviation type is non-zero.
                        ret = routePlanApi.replan(lRefreshResult.eDisturbedType != 0);
                        // On the sixth consecutive failure of an online plan, a local offline plan
                        // from the current map centre is tried instead.
                        if (count == 6 && isOnlineRoute()) {
                            // 当前推荐路径在离线图内时，直接用离线算路
                            if (RoutePlanValidator.isGuideRoadsOfflineCovered()) {
                                clearRoute_Engin();
                                setStart(getCurNaviPos());
                                setCalRouteNetAction(0);
                                ret = routePlanApi.plan(getRoutePlanMode(), 0);
                            }
                        } else if (routePlanParam != null && DefaultRoutePlanner.lastPlanParam != null){
                            // 找出上次算路所用条件
                            HPOSALDefine.HPTruckSetting lastTruckSetting = DefaultRoutePlanner.lastPlanParam.truckSetting;
                            HPOSALDefine.HPTruckSetting curTruckSetting = routePlanParam.truckSetting;
                            // 根据算路失败次数，适当减低货车车牌限制条件
                            if (ret != 0 && (count >= 3)) {
                                if (curTruckSetting != null) {
                                    if (curTruckSetting.uiLicenseNumberType == 8) {
                                        // 改车牌类型后重新算路
                                        clearRoute_Engin();
                                        curTruckSetting.uiLicenseNumberType = 4;
                                        routePlanApi.setTruckParams(curTruckSetting);
                                        setStart(getCurNaviPos());
                                        routePlanParam.truckSetting = curTruckSetting;
                                        routePlanParam.start = getCurNaviPos();
                                        // 判断是否在线
                                        routePlanParam.planOption = (isOnlineRoute() && CldPhoneNet.isNetConnected() ?
                                                32 : 0x0);
                                        ret = routePlanApi.plan(getRoutePlanMode(), routePlanParam.planOption);
                                    }
                                }
                            } else {
                                // 否则保持和上次算路时相同的车牌限制
                                if (curTruckSetting != null && lastTruckSetting != null) {
                                    if (lastTruckSetting.uiLicenseNumberType != curTruckSetting.uiLicenseNumberType) {
                                        // 改车牌类型后重新算路
                                        clearRoute_Engin();
                                        curTruckSetting.uiLicenseNumberType = lastTruckSetting.uiLicenseNumberType;
                                        routePlanApi.setTruckParams(curTruckSetting);
                                        setStart(getCurNaviPos());
                                        routePlanParam.truckSetting = curTruckSetting;
                                        routePlanParam.start = getCurNaviPos();
                                        // 判断是否在线
                                        routePlanParam.planOption = (isOnlineRoute() && CldPhoneNet.isNetConnected() ?
                                                32 : 0x0);
                                        ret = routePlanApi.plan(getRoutePlanMode(), routePlanParam.planOption);
                                    }
                                }
                            }
                        }
                    }

                    // The attempt time is recorded whether the attempt succeeded or failed.
                    lastReplanTime = current;
                    if (ret != 0) {
                        routePlanApi.recover();
                        autoReplanCount.getAndIncrement();
                        if(yawingRePlanListener != null ){
                            yawingRePlanListener.onYaWingRePlanRouteFailed(ret);
                        }
                    } else {
                        autoReplanCount.getAndSet(0);
                        if(routeType == RouteType.WALK){
                            WalkRouteManager.refresh();
                        }
                        if(yawingRePlanListener != null ){
                            yawingRePlanListener.onYaWingRePlanRouteSuccess();
                        }
                    }
                    // After either outcome, the current position is saved and the map centre
                    // becomes the new start point.
                    sysEnv.getLocAPI().saveCurrentPosition();
                    HPRoutePlanAPI.HPRPPosition hpStart = getCurNaviPos();
                    if (RoutePlanValidator.isValidPosition(hpStart)) {
                        setStart(hpStart);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
				} finally {
					setYawingReplanningRoute(false);
				}
            }
        };
        // When isSync is true the work is queued on the route executor behind any planning already
        // submitted; when false it runs on the calling thread.
        if(isSync){
            if(routeExecutor != null){
            	routeExecutor.submit(yaWingRunnable);
            }
        }else{
            yaWingRunnable.run();
        }
    }

    /**
     * Fills a new position from the engine's start point.
     */
    public static HPRPPosition getStart() {
        HPRoutePlanAPI.HPRPPosition hpStart = new HPRoutePlanAPI.HPRPPosition();
        routePlanApi.getStarted(hpStart);
        return hpStart;
    }

    /**
     * Invalid positions leave the engine's start point unchanged.
     */
    public static void setStart(HPRoutePlanAPI.HPRPPosition hpStart) {
        if(RoutePlanValidator.isValidPosition(hpStart)){
            routePlanApi.setStarted(hpStart.getPoint(), hpStart.uiName);
        }
    }
    
    public static int getNumOfPass() {
    	return routePlanApi != null ? routePlanApi.getPassedCount() : 0;
    }

    public static int getNumOfAvoid() {
    	return routePlanApi != null ? routePlanApi.getAvoidedCount() : 0;
    }
    
    /**
     * Returns an empty position when the index is negative, the API is missing, or no avoid points
     * exist. Other indices are passed to the engine as they are.
     */
    public static HPRoutePlanAPI.HPRPPosition getAvoid(int index) {
        HPRoutePlanAPI.HPRPPosition hpAvoid = new HPRoutePlanAPI.HPRPPosition();
        if(index >= 0 && routePlanApi != null && getNumOfAvoid() > 0){
            routePlanApi.getAvoided(index, hpAvoid);
        }
        return hpAvoid;
    }

    public static HPRoutePlanAPI.HPRPPosition getPass(int index) {
        HPRoutePlanAPI.HPRPPosition hpPass = new HPRoutePlanAPI.HPRPPosition();
        if(index >= 0 && routePlanApi != null && getNumOfPass() > 0){
            routePlanApi.getPassed(index, hpPass);
        }
        return hpPass;
    }

    public static HPRoutePlanAPI.HPRPPosition getDestination() {
        HPRoutePlanAPI.HPRPPosition hpDestination = new HPRoutePlanAPI.HPRPPosition();
        routePlanApi.getDestination(hpDestination);
        return hpDestination;
    }

    /**
     * Invalid positions leave the engine's destination unchanged.
     */
    public static void setDestination(HPRoutePlanAPI.HPRPPosition hpDst) {
        if(RoutePlanValidator.isValidPosition(hpDst)){
            routePlanApi.setDestination(hpDst.getPoint(), hpDst.uiName);
        }
    }
    
    /**
     * 按照路况详情高亮点躲避道路
     * @param itemIndex
     * @param avoidRoadListner
     */
    public static void avoidRoadByRoadDetailItem(final int itemIndex, final IAvoidRoadListner avoidRoadListner){
    	// Only road items strictly between the first and the last can be avoided. For example,
    	// with 5 roads, indices 1 to 3 are accepted and 0 or 4 fail with -1.
    	if(itemIndex <= 0 || itemIndex >= GuideRouteInfoManager.getRoadCount() - 1){
    		if(avoidRoadListner != null){
    			avoidRoadListner.onAvoidFail(-1);
            }
    		return;
    	}
    	
    	routeExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				int result = GuideRouteInfoManager.avoidRoadItem(itemIndex);
				// The avoided list is read after the avoid attempt; on failure the engine is
				// cleared and this list is written back.
				List<HPRoadUID> allAvoidRoadUIDLst = getAvoidRoadUIDs();
				if(result == 0){
					if(avoidRoadListner != null){
						avoidRoadListner.onAvoidSucess();
                }
					for(HPRoadUID roadUID:getAvoidRoadUIDs()){
						CldLog.i(routeLogTag,"onAvoidSucess : allAvoidRoadUIDLst = uid:"+roadUID.UID+"cellid"+roadUID.CellID);
					}
				}else{
					clearAvoidRoadUIDs();
					applyAvoidRoadUIDs(allAvoidRoadUIDLst);
					if(avoidRoadListner != null){
						avoidRoadListner.onAvoidFail(result);
                }
					CldLog.i(routeLogTag,"onAvoidFail : result = "+result);
				}
			}
		});
    }
    
    /**
     * 检验躲避结果
     * @return
     */
    private static boolean checkAvoidSucceed(List<HPRoadUID> needAvoidRoadUIDLst){
    	// Counts every pair of a route road UID and a requested UID that match, over all roads of
    	// the new route. The result is true only when fewer matches are found than UIDs were
    	// requested. For example, 2 requested UIDs with one of them on the route once gives 1 < 2
    	// and returns true; a single UID found twice counts as 2.
    	boolean isExsit = false;
    	int numOfNeedAvoidUid = needAvoidRoadUIDLst.size();
    	int numCount = 0;
    	for(int i=0;i< GuideRouteInfoManager.getRoadCount();i++){
			List<HPRoadUID> hpRDItemUids = GuideRouteInfoManager.getRoadItemUids(i);
    		for(int j=0;j<hpRDItemUids.size();j++){
    			HPRoadUID roadItemUid = hpRDItemUids.get(j);
    			CldLog.i(routeLogTag,"checkAvoidIsSucces roadItemUid:"+roadItemUid.UID+","+roadItemUid.CellID);
    			for(int k=0;k<needAvoidRoadUIDLst.size();k++)
    			{
    				HPRoadUID needAvoidRoadUID = needAvoidRoadUIDLst.get(k);
    				if(RoutePlanValidator.isSameRoadUID(roadItemUid,needAvoidRoadUID)){
    					numCount++;
    				}
    			}
    		}
    	}    	
    	if(numCount<numOfNeedAvoidUid){
    		isExsit = false;
    	}else{
    		isExsit = true;
    	}
    	CldLog.i(routeLogTag,"checkAvoidIsSucces isExsit"+isExsit);
    	return !isExsit;
    }
    
/**
 * 根据LinkID获取UID信息
 * @param nCellID
 * @param nLinkID
 * @param iNumOfUID
 * @param out_ptRoadUIDs
 * @return
 */
    public static int getRoadUidByLinkId(int nCellID, int nLinkID, short iNumOfUID, HPRoadUID[] out_ptRoadUIDs){
    	// The link ID is narrowed to a short before the call.
    	return routePlanApi.getRoadUIDByLinkID(nCellID, (short) nLinkID, iNumOfUID, out_ptRoadUIDs);
    }
    
    /**
     * 根据uid批量躲避
     */
    public static void avoidRoadByUIDs(final List<HPRoadUID> needAvoidRoadUIDLst,final IAvoidRoadListner avoidRoadListner){
		// Invalid UIDs are removed from the caller's own list, so the caller sees it shrink.
		if (needAvoidRoadUIDLst != null) {
			Iterator<HPRoadUID> iterator = needAvoidRoadUIDLst.iterator();
			while (iterator.hasNext()) {
				if (!RoutePlanValidator.isValidRoadUID(iterator.next())) {
					iterator.remove();
				}
			}
		}
        // Failure codes: -1200 no valid UIDs or no API, -1201 already 20 or more avoided, -1202
        // every UID already avoided, -1204 the engine rejected the list, -1205 the re-plan failed,
        // and -1203 the route still uses the roads.
        if(routePlanApi != null && needAvoidRoadUIDLst != null && needAvoidRoadUIDLst.size() > 0){
        	routeExecutor.submit(new Runnable() {				
				@Override
				public void run() {
					int result = 0;
					// Both lists are copied first, so the original avoided list can be restored
					// when a later step fails.
					List<HPRoadUID> allAvoidRoadUIDLstOrg = getAvoidRoadUIDs();
					List<HPRoadUID> allAvoidRoadUIDLst = new ArrayList<HPRoadUID>();//躲避前的UID集
					allAvoidRoadUIDLst.addAll(allAvoidRoadUIDLstOrg);
					List<HPRoadUID> needAvoidRoadUIDLstTemp = new ArrayList<HPRoadUID>();//需要躲避的UID 集
					needAvoidRoadUIDLstTemp.addAll(needAvoidRoadUIDLst);
					if(allAvoidRoadUIDLst.size() >= 20){
						avoidRoadListner.onAvoidFail(-1201);
					}else{
						if(needAvoidRoadUIDLstTemp.size() > 0){							
							// Each already-avoided UID removes at most one matching requested UID,
							// leaving only the UIDs that are new.
							for(int i=0;i<allAvoidRoadUIDLst.size();i++){
								HPRoadUID avoidedUID = allAvoidRoadUIDLst.get(i);
									for(int j=0;j<needAvoidRoadUIDLstTemp.size();j++)
									{
										HPRoadUID neededUID = needAvoidRoadUIDLstTemp.get(j);
										if(RoutePlanValidator.isSameRoadUID(avoidedUID,neededUID)){
											needAvoidRoadUIDLstTemp.remove(j);
											break;
										}									
									}
									if(needAvoidRoadUIDLstTemp.size()<=0){
										CldLog.i(routeLogTag,"所有回避的点都已经存在");
										break;
									}
							}
						}						
						if(needAvoidRoadUIDLstTemp.size() > 0){
							allAvoidRoadUIDLst.addAll(needAvoidRoadUIDLstTemp);
							clearAvoidRoadUIDs();
							for(HPRoadUID roadUID:allAvoidRoadUIDLst){
								CldLog.i(routeLogTag,"去重等操作后传给引擎的UID集 : needAvoidRoadUIDLst = uid:"+roadUID.UID+"cellid"+roadUID.CellID);
							}
							result = applyAvoidRoadUIDs(allAvoidRoadUIDLst);
							if(result == 0){
								// A multi-route option (bit 8) is replaced by 32, and bit 1 is
								// added for the re-plan. For example, 40 becomes 32 and the engine
								// receives 33.
								if((routePlanOption & 8) == 8) {
									routePlanOption = 32;
								}
								int planResult = routePlanApi.plan(getRoutePlanMode(), routePlanOption | 1);
								if(planResult == 0){
									// After a multi-route re-plan, the route count is refreshed
									// from the engine's error info.
									if(numOfMulRoute > 1){
										HPRoutePlanAPI.HPRPErrorInfo errorInfo = new HPRoutePlanAPI.HPRPErrorInfo();
										routePlanApi.getErrorInfo(errorInfo);
										numOfMulRoute = errorInfo.routes;
									}
									boolean isAvoidSucceed = checkAvoidSucceed(needAvoidRoadUIDLstTemp);
									if(isAvoidSucceed){
										avoidRoadListner.onAvoidSucess();
									}else{
										clearAvoidRoadUIDs();
										result = applyAvoidRoadUIDs(allAvoidRoadUIDLstOrg);
										if(avoidRoadListner != null){
											avoidRoadListner.onAvoidFail(-1203);
											return;
										}
									}
								}else{
									clearAvoidRoadUIDs();
									result = applyAvoidRoadUIDs(allAvoidRoadUIDLstOrg);
									if(avoidRoadListner != null){
										CldLog.i(routeLogTag,"avoid:planResult"+planResult);
										avoidRoadListner.onAvoidFail(-1205);
										return;
									}
								}
								for(HPRoadUID roadUID:getAvoidRoadUIDs()){
									CldLog.i(routeLogTag,"回避成功后的UID集 : needAvoidRoadUIDLst = uid:"+roadUID.UID+"cellid"+roadUID.CellID);
								}
							}else{
								result = applyAvoidRoadUIDs(allAvoidRoadUIDLstOrg);
								if(avoidRoadListner != null){
									avoidRoadListner.onAvoidFail(-1204);
								}
							}
						}else{
							if(avoidRoadListner != null){
								avoidRoadListner.onAvoidFail(-1202);
		    	            }
						}
					}
				}
			});
        }else{
        	if(avoidRoadListner != null){
        		avoidRoadListner.onAvoidFail(-1200);
            }
        }
    }
    
    /**
     * Runs on the calling thread, unlike the other avoid edits. The current list is read before
     * clearing, so it can be re-applied if clearing or re-planning fails. -1204 reports a failed
     * clear; a failed plan reports the plan's own code.
     */
    public static void clearAvoidInfo(ICancleAvoidRoadListner cancleAvoidRoadListner){
    	int planResult = 0;
		List<HPRoadUID> allAvoidRoadUIDLst = getAvoidRoadUIDs();
		int result = clearAvoidRoadUIDs();
		if(result == 0){
			if((routePlanOption & 8) == 8) {
                routePlanOption = 32;
            }
			planResult = routePlanApi.plan(getRoutePlanMode(), routePlanOption | 1);
			if(planResult == 0){
				// Only after a successful re-plan is the local cache emptied.
				avoidRoadUIDs.clear();
				if(numOfMulRoute > 1){
					HPRoutePlanAPI.HPRPErrorInfo errorInfo = new HPRoutePlanAPI.HPRPErrorInfo();
					routePlanApi.getErrorInfo(errorInfo);
					numOfMulRoute = errorInfo.routes;
				}
				CldLog.i(routeLogTag,"hpRoadUIDBeanLst  size"+avoidRoadUIDs.size());
				if(cancleAvoidRoadListner != null){
					cancleAvoidRoadListner.onCancleAvoidSucess();
				}
			}else{
				applyAvoidRoadUIDs(allAvoidRoadUIDLst);
				if(cancleAvoidRoadListner != null){
					cancleAvoidRoadListner.onCancleAvoidFail(planResult);
				}
			}
			CldLog.i(routeLogTag,"cancleAvoidRoad : planResult = " + result);
		}else{
			CldLog.i(routeLogTag,"cancleAvoidRoad : result = " + result);
			applyAvoidRoadUIDs(allAvoidRoadUIDLst);
			if(cancleAvoidRoadListner != null){
				cancleAvoidRoadListner.onCancleAvoidFail(-1204);
			}
		}
    }
    
    /**
     * 根据uid集合取消对应的躲避
     * @param needCancleAvoidRoadUIDLst
     * @param cancleAvoidRoadListner
     */
    public static void cancleAvoidInfoByUids(final ArrayList<HPRoadUID> needCancleAvoidRoadUIDLst,final ICancleAvoidRoadListner cancleAvoidRoadListner){
    	// Both the request and the current avoided list must be non-empty; an empty avoided list
    	// still clears the engine and reports -1200.
    	if(routePlanApi != null && needCancleAvoidRoadUIDLst != null && needCancleAvoidRoadUIDLst.size() > 0){
    		final List<HPRoadUID> allAvoidRoadUIDLst = getAvoidRoadUIDs();
    		if(allAvoidRoadUIDLst.size() > 0 && needCancleAvoidRoadUIDLst.size() > 0){
    			routeExecutor.submit(new Runnable() {
					@Override
					public void run() {
						int result = 0;
						int planResult = 0;
						List<HPRoadUID> allAvoidRoadUIDLstTemp = new ArrayList<HPRoadUID>();//取消后剩余的躲避UID集
						allAvoidRoadUIDLstTemp.addAll(allAvoidRoadUIDLst);
						// Each cancel UID removes at most one matching avoided UID. For example,
						// avoided A, B, C and cancel B, D leave A and C.
						for(int i=0;i<needCancleAvoidRoadUIDLst.size();i++){
							HPRoadUID cancelUID = needCancleAvoidRoadUIDLst.get(i);
							for(int j=0;j<allAvoidRoadUIDLstTemp.size();j++){
								HPRoadUID avoidedUID = allAvoidRoadUIDLstTemp.get(j);
								if(RoutePlanValidator.isSameRoadUID(cancelUID,avoidedUID)){
									allAvoidRoadUIDLstTemp.remove(j);
									break;
								}
							}
							if(allAvoidRoadUIDLstTemp.size()<=0){
								break;
							}
						}
						// The remaining list is written back; an empty list only clears the
						// engine.
						clearAvoidRoadUIDs();
						result = applyAvoidRoadUIDs(allAvoidRoadUIDLstTemp);
						if(result == 0){
							if((routePlanOption & 8) == 8) {
								routePlanOption = 32;
							}
							planResult = routePlanApi.plan(getRoutePlanMode(), routePlanOption | 1);
							if(planResult == 0){
								if(numOfMulRoute > 1){
									HPRoutePlanAPI.HPRPErrorInfo errorInfo = new HPRoutePlanAPI.HPRPErrorInfo();
									routePlanApi.getErrorInfo(errorInfo);
									numOfMulRoute = errorInfo.routes;
								}
								if(cancleAvoidRoadListner != null){
									cancleAvoidRoadListner.onCancleAvoidSucess();
								}
						    }else{
								// A failed re-plan restores the full list read before the change.
								applyAvoidRoadUIDs(allAvoidRoadUIDLst);
								if(cancleAvoidRoadListner != null){
									CldLog.i(routeLogTag,"cancleAvoid:planResult"+planResult);
									cancleAvoidRoadListner.onCancleAvoidFail(-1205);
								}
							}
							for(HPRoadUID roadUID:getAvoidRoadUIDs()){
								CldLog.i(routeLogTag,"取消回避后的UID集 : needAvoidRoadUIDLst = uid:"+roadUID.UID+"cellid"+roadUID.CellID);
							}
						}else{
							CldLog.i(routeLogTag,"cancleAvoidRoad : result1 = " + result);
							applyAvoidRoadUIDs(allAvoidRoadUIDLst);
							if(cancleAvoidRoadListner != null){
								cancleAvoidRoadListner.onCancleAvoidFail(result);
							}
						}
					}
				});
    		}else{
    			clearAvoidRoadUIDs();
    			if(cancleAvoidRoadListner != null){
    				cancleAvoidRoadListner.onCancleAvoidFail(-1200);
                }
    		}
    	}else{
    		if(cancleAvoidRoadListner != null){
    			cancleAvoidRoadListner.onCancleAvoidFail(-1200);
            }
    	}
    }
    
    /**
     * Finds the road nearest to point within radius. A failed lookup is logged and the empty UID
     * is still returned.
     */
    public static HPRoutePlanAPI.HPRoadUID getRoadUIDByPoint(HPDefine.HPWPoint point,int radius){
    	HPRoutePlanAPI.HPRoadUID hpRoadUIDs = new HPRoutePlanAPI.HPRoadUID();
    	if(routePlanApi != null){
    		int avoidResult = routePlanApi.getNearestRoadUIDByPoint(point, radius, hpRoadUIDs);
       		if(avoidResult != 0){
       			CldLog.i(routeLogTag,"Route:getNearestRoadUIDByPoint Exception!");
       		}
       	}
    	return hpRoadUIDs;
    }
    
    /**
     * Collects up to 128 road UIDs. Slots where both CellID and UID are 0 are treated as empty and
     * dropped.
     */
    public static ArrayList<HPRoutePlanAPI.HPRoadUID> getRoadUids(int radius,int maxDis){
    	ArrayList<HPRoadUID> uidsLst = new ArrayList<HPRoadUID>();	
    	HPRoadUID[] uids = new HPRoutePlanAPI.HPRoadUID[128];
    	for(int k=0;k<uids.length;k++){
    		uids[k] = new HPRoadUID();
    	}
    	HPDefine.HPLongResult result = new HPDefine.HPLongResult();
    	result.setData(128);
    	int ret = getRoadUids(radius, maxDis, uids, result);
    	CldLog.i(routeLogTag," CldRoute.getRoadUids ret:"+ret);
    	for(int i=0;i<result.getData();i++){
    		if(uids[i] != null && !(uids[i].CellID == 0 && uids[i].UID == 0)){
    			uidsLst.add(uids[i]);
    		}
    	}
    	return uidsLst;
    }
    
    /**
     * Returns the first call's code even when the -1 radius retry runs.
     */
    public static int getRoadUids(int radius,int maxDis, HPRoadUID[] out_uids, HPDefine.HPLongResult in_out_uidsNum){
    	int ret = routePlanApi.getUIDs(radius,maxDis, out_uids, in_out_uidsNum);
    	//返回1且数量为0或已满时，以-1为半径再取一次
    	if(ret == 1){
	    	if(in_out_uidsNum.getData() == 0 || in_out_uidsNum.getData() == 128){
	    		routePlanApi.getUIDs(-1, maxDis, out_uids, in_out_uidsNum);
	    	} 	
		}
    	return ret;
    }
    
    public static int getRoadUShapePointByUid(HPRoadUID uid, HPDefine.HPWPoint[] out_ptPoints,
			HPDefine.HPLongResult in_out_lpNumOfPoints) {
		return routePlanApi.getShapePointsOfRoadUID(uid, out_ptPoints, in_out_lpNumOfPoints);
	}
    

    /**
     * 表示路线数据
     *
     * @return
     */
    protected static ArrayList<RouteDescItem> getRoadItemList() {
        // Builds one item for every guidance road except the last. The name is cut at its first
        // '<' when it has both '<' and '>', so "Ring Rd<G4>" becomes "Ring Rd".
        HPGDRDInfo pRdInfo = null;
        HPGDRDInfo pNextRdInfo = null;
        RouteDescItem hmiRdItem = null;
        int numOfRd = GuideRouteInfoManager.getRoadCount();
        ArrayList<RouteDescItem> hmiRdList = new ArrayList<RouteDescItem>();
        for (int i = 0; i < numOfRd - 1; i++) {
            pRdInfo = GuideRouteInfoManager.getRoadInfo(i);
            pNextRdInfo = GuideRouteInfoManager.getRoadInfo(i + 1);
            hmiRdItem = new RouteDescItem();
            hmiRdItem.rdInfo = pRdInfo;
            hmiRdItem.seqNo = i;
            String roadName = pRdInfo.uiName;
            if (!TextUtils.isEmpty(roadName)) {
                if (roadName.contains("<") && roadName.contains(">")) {
                    int speIndex = roadName.indexOf("<");
                    roadName = roadName.substring(0, speIndex);
                }
            }

            hmiRdItem.roadName = roadName;

            // The priority is the next road's lLength minus this road's. For example, 1200 and
            // 3500 give 2300.
            int priority = pNextRdInfo.lLength - pRdInfo.lLength;
            hmiRdItem.priority = priority;
            hmiRdList.add(hmiRdItem);
        }
        return hmiRdList;
    }

    /**
     * 获取了指定路线的主路简要描述
     *
     * @param routeIdx       在多路线的时候表示路线的索引号
     * @param numOfRequest 表示主路名称的最大个数
     * @return 主路简要描述
     */
    public static String getRouteMainRoadSimpleDescEx(int routeIdx, int numOfRequest) {
        // If no route is selected, routeIdx is selected only for the read and the multi-route set
        // is re-planned afterwards. If a route is already selected, that route is described and
        // routeIdx is ignored.
        boolean isSelectMulRouteTemp = isMulRouteSelected.get();
        if (!isSelectMulRouteTemp) {
            selectMulRoute(routeIdx);
        }
        String targetDesc = getRouteMainRoadSimpleDescEx(numOfRequest);
        if (!isSelectMulRouteTemp) {
            mulRouteCachePlanSync();
        }
        return targetDesc;
    }

    /**
     * 获取路线的主路简要描述
     *
     * @param numOfRequest 表示主路名称的最大个数
     * @return 主路简要描述
     */
    public static String getRouteMainRoadSimpleDescEx(int numOfRequest) {
        // Needs at least 3 guidance roads and returns an empty string otherwise; any exception
        // also gives an empty string, for example a negative numOfRequest.
        String str = "";
        try {
            if (GuideRouteInfoManager.getRoadCount() >= 3) {
                ArrayList<RouteDescItem> hmiRdListA = getRoadItemList();
                // The first item is left out of the candidates, and they are sorted by the
                // comparator to pick the main roads.
                ArrayList<RouteDescItem> hmiRdListB = new ArrayList<RouteDescItem>();
                for (int i = 1; i < hmiRdListA.size(); i++) {
                    hmiRdListB.add(hmiRdListA.get(i));
                }
                Collections.sort(hmiRdListB, new RouteDetailItemComparator());
                int count = 0;
                int[] indexArray = new int[numOfRequest];
                if (hmiRdListB.size() < numOfRequest) {
                    numOfRequest = hmiRdListB.size();
                }
                for (int i = 0; i < hmiRdListB.size(); i++) {
                    RouteDescItem rdPointB = hmiRdListB.get(i);
                    if (!TextUtils.isEmpty(rdPointB.roadName)) {
                        // Each pick is the first position in the full list that equals the
                        // candidate and whose name is not already chosen. Candidates with empty
                        // names are skipped.
                        for (int j = 1; j < hmiRdListA.size(); j++) {
                            RouteDescItem rdPointA = hmiRdListA.get(j);
                            if (rdPointB.equals(rdPointA)) {
                                boolean isRoadExist = false;
                                for (int k = 0; k < count; k++) {
                                    RouteDescItem rdPointC = hmiRdListA.get(indexArray[k]);
                                    String CName = rdPointC.roadName;
                                    if (CName.equals(rdPointB.roadName)) {
                                        isRoadExist = true;
                                        break;
                                    }
                                }
                                if (!isRoadExist) {
                                    indexArray[count++] = j;
                                    break;
                                }
                            }
                        }
                        if (count == numOfRequest) {
                            break;
                        }
                    }
                }
                // Sorting the positions puts the names in route order. For example, picks 7 and 2
                // with 3 slots give [0, 2, 7], which yields name 2 then name 7 joined by an arrow;
                // a real pick can never be 0.
                CldTestConfig.sort(indexArray);
                // Unused slots sort to the front, so the whole array is walked.
                count = indexArray.length;
                boolean isFirstNoZero = true;
                for (int i = 0; i <count; i++) {
                    if (indexArray[i] != 0) {
                        String curRoad = hmiRdListA.get(indexArray[i]).roadName;
                        if (!isFirstNoZero) {
                            str += "→";
                        } else {
                            isFirstNoZero = false;
                        }
                        str += curRoad;
                    }
                }
                hmiRdListA.clear();
                hmiRdListB.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }

    /**
     * Reads up to 30 UIDs from the engine. When the engine has none, the local cache list itself
     * is returned, not a copy, so changing the result changes the cache.
     */
    public static List<HPRoadUID> getAvoidRoadUIDs() {
     	HPDefine.HPLongResult totalCountOld = new HPDefine.HPLongResult();
     	HPRoutePlanAPI.HPRoadUID roughRoadUIDs[] = new HPRoutePlanAPI.HPRoadUID[30];
     	for(int i=0;i<roughRoadUIDs.length;i++){
     		roughRoadUIDs[i] = new HPRoadUID();
          }
     	totalCountOld.setData(roughRoadUIDs.length);
     	routePlanApi.getARoadUIDs(roughRoadUIDs, totalCountOld);
     	//引擎中有躲避UID时返回引擎数据，否则返回本地缓存
     	if(totalCountOld.getData() > 0){
     		List<HPRoadUID> avoidRoadUIDBeanLst = new ArrayList<HPRoutePlanAPI.HPRoadUID>();
 			for(int i=0;i<totalCountOld.getData();i++){
 				avoidRoadUIDBeanLst.add(roughRoadUIDs[i]);
 			}
 			return avoidRoadUIDBeanLst;
 		}else{
 			return avoidRoadUIDs;
 		}
     }
    
    /**
     * Each UID is copied into a new engine object. An empty list clears the engine instead, and a
     * null list or API returns -1200 and leaves the cache unchanged.
     */
    private static int applyAvoidRoadUIDs(List<HPRoadUID> avoidRoadUIDLst){
    	int result = 0;
    	if(routePlanApi != null && avoidRoadUIDLst != null){
    		if(avoidRoadUIDLst.size() > 0){
				HPRoadUID[] allAvoidRoadUIDs = new HPRoadUID[avoidRoadUIDLst.size()];
				for(int i=0;i<avoidRoadUIDLst.size();i++){
					HPRoadUID pAvoidRoadUID = avoidRoadUIDLst.get(i);
					allAvoidRoadUIDs[i] = new HPRoadUID();
					allAvoidRoadUIDs[i].UID  = pAvoidRoadUID.UID;
					allAvoidRoadUIDs[i].CellID = pAvoidRoadUID.CellID;
				}
				result = routePlanApi.setARoadUIDs(allAvoidRoadUIDs, (short)allAvoidRoadUIDs.length, (short)0);
			}else{
				clearAvoidRoadUIDs();
			}
			// The list must be an ArrayList, because it is cast and kept as the local cache.
			avoidRoadUIDs = (ArrayList<HPRoadUID>) avoidRoadUIDLst;
    	}else{
    		result = -1200;
    	}
		return result;
    }
    
    /**
     * 清除所有躲避
     * @return
     */
    public static int clearAvoidRoadUIDs(){
    	// Clears the avoid points as well as the avoided road UIDs, and returns the result of the
    	// UID call.
    	routePlanApi.clearParams(4);
    	return routePlanApi.setARoadUIDs(null, (short)0, (short)0);
    }

    /**
     * Resets local multi-route and avoid state only; the engine is not touched.
     */
    public static void resetLocalRouteParams(){
        numOfMulRoute = 0;
        isMulRouteSelected.set(false);
        isRouteCancelled = false;
        highLightMulRouteIndex = 0;
        selectMulRouteIndex = 1;
        if (avoidRoadUIDs != null) {
            avoidRoadUIDs.clear();
        } else {
            avoidRoadUIDs = new ArrayList<HPRoadUID>();
        }
    }

    /**
     * Clears the engine route, local state, the walking route, the saved route buffer and the
     * planner. The tag and ETA lists are set to null, and saveRouteAttr creates them again.
     */
    public static void clearRoute() {
        clearRoute_Engin();
        resetLocalRouteParams();
        WalkRouteManager.clear();
        if (routeBuffer != null) {
            osExApi.free(routeBuffer);
            routeBuffer = null;
            routeBufferSize = 0;
        }
        if (routePlanner != null) {
            routePlanner.clear();
        }
        if(routeTags != null){
        	routeTags.clear();
        	routeTags = null;
        }
        if(routeEtas != null){
        	routeEtas.clear();
        	routeEtas = null;
        }
        routeType = RouteType.NONE;
        CldLog.i(CldRoute.routeLogTag, "routePlanApi.clearRoute()");
    }

    /**
     * Reads the tag and ETA for engine routes 1 to N, where N is the route count in the error
     * info. Route i is stored at list position i - 1.
     */
    public static void saveRouteAttr() {
    	if(routeTags == null){
    		routeTags = new ArrayList<String>();
    	}else{
    		routeTags.clear();
    	}
    	if(routeEtas == null){
    		routeEtas = new ArrayList<Integer>();
    	}else{
    		routeEtas.clear();
    	}
    	HPRPErrorInfo info = new HPRPErrorInfo();
    	HPAppEnv.getSysEnv().getRoutePlanAPI().getErrorInfo(info);
    	CldLog.i(routeLogTag,"plan1:"+info.routes);
    	for(int i=1;i<=info.routes;i++){
    		HPDefine.HPString out_wstrTag = new HPDefine.HPString();
    		HPDefine.HPLongResult out_pulETATime = new HPDefine.HPLongResult();
    		HPDefine.HPLongResult out_eFeature = new HPDefine.HPLongResult();
    		HPAppEnv.getSysEnv().getRoutePlanAPI().getAttributesByIndex(i,out_wstrTag,out_pulETATime,out_eFeature);
    		routeTags.add(out_wstrTag.getData());
    		routeEtas.add(out_pulETATime.getData());
    	}
    }

    /**
     * With alternatives but no selection, route 1 is selected before clearing, and the engine
     * parameters are saved after clearing.
     */
    public static void clearRoute_Engin() {
        if(getNumOfMulRoute() > 0 && !CldRoute.isMulRouteSelected()){
            CldRoute.selectMulRoute(1);
        }
        routePlanApi.clearRoute();
        routePlanApi.saveParams();
        CldLog.i(routeLogTag, "clearRoute_Engin");
    }

    /**
     * Any earlier copy is freed first. A reported size of 0 or less leaves no buffer, and the
     * method returns 0.
     */
    public static int copyRoute2Memory() {
        if (routeBuffer != null) {
            osExApi.free(routeBuffer);
            routeBuffer = null;
            routeBufferSize = 0;
        }
        int ret  = 0;
        try {
            routeBufferSize = routePlanApi.sizeofSugRouteMemory();
            CldLog.i(routeLogTag, "sizeofSugRouteMemory:" + routeBufferSize);
            if (routeBufferSize > 0) {
                routeBuffer = osExApi.malloc(routeBufferSize);
                if (routeBuffer != null) {
                    ret = routePlanApi.copySugRoute2Memory(routeBuffer, routeBufferSize);
                    CldLog.i(routeLogTag, "copySugRoute2Memory ret:" + ret);
                } else {
                    routeBufferSize = 0;
                }
            }
        } catch (Exception e) {
            routeBufferSize = 0;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The buffer is freed after restoring, so each copy can be restored once. Without a buffer it
     * returns 0 and changes nothing.
     */
    public static int copyMemory2Route() {
        int ret = 0;
        if (routeBuffer != null && routeBufferSize != 0) {
            CldLog.i(routeLogTag, "pbRouteBuffer:" + routeBuffer + "," + routeBufferSize);
            ret = routePlanApi.memoryCopy2SugRoute(routeBuffer, routeBufferSize);
            CldLog.i(routeLogTag, "copyMemory2Route ret:" + ret);
            osExApi.free(routeBuffer);
            routeBuffer = null;
            routeBufferSize = 0;
        }
        return ret;
    }


    /**
     * Online means the engine reports online type 1.
     */
    public static boolean isOnlineRoute(){
    	int ret = routePlanApi.getOnlineType();
    	return (ret == 1);
    }
    
    /**
     * Returns -1 before init.
     */
    public static int setCalRouteNetAction(int action) {
    	return (routePlanApi != null ? routePlanApi.switchOnline(action) : -1);
    }

    public static int getRoutePlanMode(){
        return routePlanMode;
    }

    /**
     * 获取某点到起点的距离
     *
     * @param point 传入点
     * @param dis   距离结果
     * @return 接口返回结果
     * @see HPRoutePlanAPI#getPointToStartDistance(HPDefine.HPWPoint, int, HPDefine.HPLongResult, HPDefine.HPLongResult)
     */
    public static int getDistanceToStart(HPDefine.HPWPoint point, HPDefine.HPLongResult dis) {
        // Only points with positive x and y are measured; otherwise it returns -1. The engine
        // receives 50 and a second output that is discarded.
        if (point != null && point.x > 0 && point.y > 0) {
            return routePlanApi.getPointToStartDistance(point, 50, dis, new HPDefine.HPLongResult());
        }
        return -1;
    }

    /**
     * 设置算路模式
     * @param mode
     */
    public static void setPlanMode(int mode){
        routePlanMode = mode;
    }


    /**
     * 设置算路选项
     * @param opiton
     */
    public static void setPlanOption(int opiton){
        routePlanOption = opiton;
    }

    /**
     * Does nothing before init.
     */
    public static void saveParams() {
        if (routePlanApi != null) {
            routePlanApi.saveParams();
        }
    }

    /**
     * After this, routeExecutor and avoidRoadUIDs are null. init creates them again, and the
     * asynchronous avoid methods need them.
     */
    public static void unInit() {
        clearRoute();
        if (routeExecutor != null) {
        	routeExecutor.shutdownNow();
        	routeExecutor = null;
        }
        if (avoidRoadUIDs != null) {
            avoidRoadUIDs.clear();
            avoidRoadUIDs = null;
        }
    }

    /**
     * 获取路线上指定长度的所有经纬度点
     *
     * @param radius
     * @param routeLength 路线长度
     * @return 经纬度点数组
     */
    public static LatLng[] getDetailShapePointsInLength(int radius, int routeLength) {
        // Selects the highlighted route if none is selected. With the initial highlight index 0
        // the selection is refused and the engine's current route is used.
        if (!isMulRouteSelected() && getNumOfMulRoute() > 0) {
            selectMulRoute(getHighLightMulRouteIndex());
        }

        LatLng[] latLngs = null;
        HPDefine.HPLongResult result = new HPDefine.HPLongResult();
        // The first call with a null buffer only returns the point count; the second call fills a
        // buffer of that size.
        int code = routePlanApi.getDetailShapePointsInLength(radius, routeLength, null, result);
        if (code == 0 && result.getData() > 0) {
            HPDefine.HPWPoint[] points = new HPDefine.HPWPoint[result.getData()];
            for (int i = 0; i < points.length; i++) {
                points[i] = new HPDefine.HPWPoint();
            }
            routePlanApi.getDetailShapePointsInLength(radius, routeLength, points, result);
            if (points.length > 0) {
                latLngs = new LatLng[points.length];
                for (int i = 0; i < points.length; i++) {
                    LatLng latLng = new LatLng();
                    // Engine units are divided by 3600000 to give degrees. For example, x =
                    // 417600000 gives a longitude of 116.0, in float precision.
                    latLng.latitude = points[i].y / 3600000f;
                    latLng.longitude = points[i].x / 3600000f;
                    latLngs[i] = latLng;
                }
            }
        }
        return latLngs;
    }

    /**
     * 获取路线上信号灯数目
     *
     * @return
     */
    public static int getTrafficLightCount() {
        // Counts lights on the route the guidance API currently holds.
        HPGuidanceAPI guideApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        return guideApi.getTrafficLightCount();
    }


    /**
     * 获取指定路线上的信号灯数目
     * @param routeIndex
     * @return
     */
    public static int getMulTrafficLightCount(int routeIndex) {
        // If no route is selected, routeIndex is selected for the count, and then the alternatives
        // are re-planned and, for an online plan, the earlier highlight is set again.
        int  count = 0;
        boolean isSelectMulRouteTemp = isMulRouteSelected();
        if (!isSelectMulRouteTemp) {
            selectMulRoute(routeIndex);
        }
        HPGuidanceAPI guideApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        count = guideApi.getTrafficLightCount();
        if (!isSelectMulRouteTemp) {
            mulRouteCachePlanSync();
            if (isOnlineRoute()) {
                highlightMulRoute(getHighLightMulRouteIndex());
            }
        }
        return count;

    }

    /**
     * 获取路线的中心点经纬度
     *
     * @return
     */
    public static LatLng getCenterInRoute() {

        // Selects the highlighted route as getDetailShapePointsInLength does, then reads the
        // centre from guidance data.
        if (!isMulRouteSelected() && getNumOfMulRoute() > 0) {
            selectMulRoute(getHighLightMulRouteIndex());
        }

        return GuideRouteInfoManager.getRouteCenter();
    }

    // -1 及 101~114 的错误码不再改用离线重试
    private static boolean isRetryableErrorCode(int lRet) {
        // For example, 100 and 115 can be retried, while -1 and 105 cannot.
        return lRet != -1 && (lRet < 101 || lRet > 114);
    }

    /**
     * 获取URLCode码用于请求在线导航
     * @return
     */
    public static String getOnlineURLCode(){
        // Returns an empty string unless an online route is planned and the engine returns 0.
        if (isPlannedRoute() && isOnlineRoute()) {
        	HPString hpString = new HPString();
        	int ret = routePlanApi.getOnlineURLUCode(hpString);
        	if(ret == 0){
        		return hpString.getData();
        	}
        }
        return "";
    }

    /**
     * 设置路由搜索类型
     * @param isNormal true 为 Normal，false 为 ToGuest
     */
    public static void switchRouteSrchType(boolean isNormal) {
    	// Sets the search type on the engine interface.
    	HPKINTRROUTESRCHTYPE type = isNormal ? HPKINTRROUTESRCHTYPE.enumRouteSrchType_Normal : HPKINTRROUTESRCHTYPE.enumRouteSrchType_ToGuest;
    	HPKintrAPI.setRouteSrchType(type);
    }

    /**
     * 根据两个坐标点获取其之间的形状点
     *
     * @param startPoint 起点坐标
     * @param endPoint   终点坐标
     * @param maxLength  形状点缓冲区大小，小于等于0时为200
     * @return 形状点列表
     */
    public static List<LatLng> getShapePointsByTwoPoints(final LatLng startPoint, final LatLng endPoint, final int maxLength) {
        // Null endpoints give an empty list. The points are converted to engine coordinates and
        // cut to whole numbers before the query.
        List<LatLng> latLngs = new ArrayList<LatLng>();
        if (startPoint == null || endPoint == null) {
            return latLngs;
        }
        HPWPoint point1 = new HPWPoint();
        HPWPoint point2 = new HPWPoint();
        LatLng startLatLng = SDKInitializer.CoordinateConvert.latLng2Cld(startPoint);
        LatLng endLatLng = SDKInitializer.CoordinateConvert.latLng2Cld(endPoint);

        point1.x = (long) startLatLng.longitude;
        point1.y = (long) startLatLng.latitude;
        point2.x = (long) endLatLng.longitude;
        point2.y = (long) endLatLng.latitude;
        // A maxLength of 0 or less uses a 200-point buffer.
        HPWPoint[] bufPoints = new HPWPoint[maxLength <= 0 ? 200 : maxLength];
        for (int i = 0; i < bufPoints.length; i++) {
            bufPoints[i] = new HPWPoint();
        }
        HPLongResult bufsize = new HPLongResult();
        bufsize.setData(bufPoints.length);
        int num = routePlanApi.getShapePointsByTwoPoints(point1, point2, bufPoints, bufsize);
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                HPWPoint hpwPoint = bufPoints[i];
                // Only the first num points are used, and the engine's x and y are stored as
                // longitude and latitude without conversion back.
                latLngs.add(new LatLng().latitude(hpwPoint.y).longitude(hpwPoint.x));
            }
        }
        return latLngs;
    }

    /**
     * 设置是否已加载司机路线
     * @param hasLoadDriverRoute
     */
    public static void setHasLoadDriverRoute(boolean hasLoadDriverRoute){
        // Stored only for hasLoadDriverRoute to return.
        CldRoute.hasLoadDriverRoute = hasLoadDriverRoute;
    }

    public static boolean hasLoadDriverRoute(){
        return CldRoute.hasLoadDriverRoute;
    }

}
