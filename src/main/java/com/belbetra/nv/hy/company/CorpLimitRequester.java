/*
 * Requests company-specific route limits for the current route and loads the answer into guidance.
 * requestCorpLimitRoute builds a request from the road UIDs ahead of the car, the given corp id
 * and, when present, the truck settings of the last plan. It then clears the shared along-route
 * warning list and sends the request. It returns 0 at once, and the outcome arrives in the
 * listener, which turns limits into native custom restrictions and turns warnings into
 * EnterpriseWarning entries that carry their distance from the route start.
 */
package com.belbetra.nv.hy.company;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.hy.limit.ICldLimitListener;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.DefaultRoutePlanner;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CorpLimitRequester {
    
    private static CorpLimitRequester instance;
    
    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static CorpLimitRequester getInstance() {
        if (instance == null) {
            instance = new CorpLimitRequester();
        }
        return instance;
    }
    
    public int requestCorpLimitRoute(String corpid) {
        // UID
        HPDefine.HPLongResult out_lpRemDistance = new HPDefine.HPLongResult();
        HPDefine.HPLongResult out_lpRemTime = new HPDefine.HPLongResult();
        // Only the remaining distance is used below; the remaining time result is not read.
        GuideRouteInfoManager.getRemainDistanceAndTime(-1, out_lpRemDistance, out_lpRemTime);
        ArrayList<HPRoutePlanAPI.HPRoadUID> uids = CldRoute.getRoadUids(40, out_lpRemDistance.getData());
        StringBuilder sb = new StringBuilder();
        // Joins the UIDs with "|" and no trailing separator: UIDs 11, 22 and 33 give "11|22|33",
        // and an empty list gives an empty string.
        for (int i = 0; i < uids.size(); i++) {
            HPRoutePlanAPI.HPRoadUID uid = uids.get(i);
            sb.append(uid.UID);
            if(i != uids.size() - 1) {
                sb.append("|");
            }
        }
        CldSapKDeliveryParam.CldDeliCorpLimitRouteParm deliCorpLimitRouteParm = new CldSapKDeliveryParam.CldDeliCorpLimitRouteParm();
        deliCorpLimitRouteParm.curTaskCorpId = corpid;
        deliCorpLimitRouteParm.req = 0;
        deliCorpLimitRouteParm.uid = sb.toString();
        CldLog.i(CldLimitManager.TAG, "onGetCorpLimitResult curTaskCorpId:" + deliCorpLimitRouteParm.curTaskCorpId);
        CldLog.i(CldLimitManager.TAG, "onGetCorpLimitResult uid:" + deliCorpLimitRouteParm.uid);
        //车辆预置
        RoutePlanParam routePlanParam = DefaultRoutePlanner.lastPlanParam;
        // Truck dimensions are copied only when both the last plan param and its truckSetting
        // exist; otherwise those request fields keep their defaults.
        if( routePlanParam != null && routePlanParam.truckSetting != null){
            HPOSALDefine.HPTruckSetting truckSetting = routePlanParam.truckSetting;
            deliCorpLimitRouteParm.tht = truckSetting.iHeight;
            deliCorpLimitRouteParm.tad = truckSetting.iAxleLoad;
            deliCorpLimitRouteParm.twh = truckSetting.iWidth;
            deliCorpLimitRouteParm.twt = truckSetting.iWeight;
            deliCorpLimitRouteParm.tvt = truckSetting.ulVehicleType;
        }
        // The list is cleared before the request is sent, so warnings from a previous route are
        // gone even if the answer fails or never comes; the listener refills it.
        CldLimitManager.getInstance().enterpriseAlongRouteWarning.clear();
        CldKDeliveryAPI.getInstance().getRouteCorpLimitData(deliCorpLimitRouteParm, new CldKDeliveryAPI.ICldDeliGetCorpLimitListener() {
            
            @Override
            public void onGetCorpLimitResult(int errCode, List<CldSapKDeliveryParam.CldDeliCorpLimit> limitList,
                    int updateTime, List<CldSapKDeliveryParam.CldDeliCorpWarning> warningList, int index) {
                CldLog.i(CldLimitManager.TAG, "onGetCorpLimitResult errCode:" + errCode);
                CldLog.i(CldLimitManager.TAG, "onGetCorpLimitResult limitList:" + limitList);
                CldLog.i(CldLimitManager.TAG, "onGetCorpLimitResult warningList:" + warningList);
                // On a non-zero errCode nothing is added, so the warning list stays empty and no
                // restriction is sent.
                if (errCode == 0) {
                    int limitCount = 0;
                    // At most 128 restrictions are collected; the check below drops entries past
                    // the 128th, and limitCount counts the filled slots, which are the ones handed
                    // to the native call.
                    HPGuidanceAPI.HPCustomRestrict[] hpLimitArray = new HPGuidanceAPI.HPCustomRestrict[128];
                    if (limitList != null) {
                        for (CldSapKDeliveryParam.CldDeliCorpLimit corLimit : limitList) {
                            if (limitCount >= hpLimitArray.length) {
                                break;
                            }
                            HPGuidanceAPI.HPCustomRestrict customLimit = new HPGuidanceAPI.HPCustomRestrict();
                            customLimit.CellID = corLimit.cellid;
                            customLimit.UID = corLimit.uid;
                            customLimit.Distance = 0;
                            // The lengths are read from the strings themselves, so each limit
                            // entry needs a non-null roadName and voiceContent.
                            customLimit.LenOfRoadName = corLimit.roadName.length();
                            customLimit.LenOfVoiceText = corLimit.voiceContent.length();
                            // The casts narrow the service values to int, so a fractional value
                            // such as 4.5 would become 4.
                            customLimit.LimitHeight = (int)corLimit.limitHeight;
                            customLimit.LimitLong = (int)corLimit.limitLong;
                            customLimit.LimitWidth = (int)corLimit.limitWidth;
                            customLimit.LimitWeight = (int)corLimit.limitWeight;
                            customLimit.LimitType = corLimit.limitType;
                            customLimit.ProhibitType = corLimit.prohibitType;
                            customLimit.pwszRoadName = corLimit.roadName;
                            customLimit.pwszVoiceText = corLimit.voiceContent;
                            customLimit.X = corLimit.x;
                            customLimit.Y = corLimit.y;
                            hpLimitArray[limitCount++] = customLimit;
                        }
                    }
                    if (warningList != null) {
                        for (CldSapKDeliveryParam.CldDeliCorpWarning corWarning : warningList) {
                            // Null warning entries are skipped.
                            if(corWarning != null){
                                EnterpriseWarning enterpriseWarning = new EnterpriseWarning();
                                enterpriseWarning.cellid = corWarning.cellid;
                                enterpriseWarning.corpid = corWarning.corpid;
                                enterpriseWarning.roadName = corWarning.roadName;
                                enterpriseWarning.uid = corWarning.uid;
                                enterpriseWarning.voiceContent = corWarning.voiceContent;
                                enterpriseWarning.x = corWarning.x;
                                enterpriseWarning.y = corWarning.y;
                                HPDefine.HPWPoint p = new HPDefine.HPWPoint();
                                p.x = enterpriseWarning.x;
                                p.y = enterpriseWarning.y;
                                HPDefine.HPLongResult dis = new HPDefine.HPLongResult();
                                // This is the distance from the route start at the time of the
                                // answer; the guiders later subtract the distance already driven
                                // to find how far ahead the warning lies.
                                CldRoute.getDistanceToStart(p, dis);
                                enterpriseWarning.distance = dis.getData();
                                CldLimitManager.getInstance().enterpriseAlongRouteWarning.add(enterpriseWarning);
                            }
                        }
                    }
                    
                    // Restrictions go to guidance only when at least one was built. The limit
                    // listener is read under CldLimitManager.syncLock and is told the count.
                    if (limitCount > 0) {
                        CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().addCustomRestrict(hpLimitArray, limitCount);
                        synchronized (CldLimitManager.syncLock) {
                            ICldLimitListener limitChangeListener = CldLimitManager.getInstance().limitChangeListener;
                            if (limitChangeListener != null) {
                                limitChangeListener.onAddCustomRestrict(limitCount);
                            }
                        }
                    }
                    CldLog.i(CldLimitManager.TAG, "addCustomRestrict limitCount:" + limitCount);
                }
                
            }
        });
        // The result is always 0; whether the request succeeded is known only inside the listener.
        return 0;
    }
}
