/*
 * Plans waybill routes by asking the company delivery service for a route package and importing it
 * into the native planner. getPlanKind clears EnterpriseRouteState. onPrePlan and doPlan pass the
 * truck settings and the online route parameters to the native side. doPlan then sends the
 * generated route URL to the service and imports the returned package, filling the shared
 * enterprise state on success. onPlanSuccess records the destination in history, selects a route,
 * requests company limits and refreshes limit data.
 */
package com.belbetra.nv.hy.company;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.state.NaviStateHolder;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.type.RouteType;
import com.belbetra.nv.route.entity.EnterpriseParam;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.mode.OnlineCarPlanner;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPRoutePlanAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class EnterpriseRoutePlanner extends OnlineCarPlanner {
    
    /**
     * Filled by doPlan with the start, destination, option flags, pass and avoid points and the
     * truck setting, then passed to both getRouteURL and importRoutePackage.
     */
    protected HPRoutePlanAPI.HPOnLineRouteParams onlineRouteParams = new HPRoutePlanAPI.HPOnLineRouteParams();
    
    /**
     * Set from the service result after a successful import, then copied into
     * EnterpriseRouteState.routeFound.
     */
    private boolean hasEnterpriseRoute = true;
    
    public EnterpriseRoutePlanner(RoutePlanParam routePlanParam) {
        super(routePlanParam);
    }
    
    @Override
    protected void onPrePlan() {
        // The weight is overridden for the native calls and restored to fullweight at the end,
        // because the same setting object stays in planParam.
        HPOSALDefine.HPTruckSetting truckSetting = planParam.truckSetting;
        if (truckSetting != null) {
            // Example: avoiding highways sends the full weight to both native calls. Avoiding only
            // the city sends the full weight to setParams but 1 to setTruckParams. Avoiding
            // neither sends 1 to both.
            short fullweight = truckSetting.iWeight;
            if (planParam.isAvoidHighway || planParam.isAvoidCity) {
                truckSetting.iWeight = fullweight;
            } else {
                truckSetting.iWeight = 1;
            }
            planApi.setParams(3, truckSetting);
            planApi.setTruckCalcRouteRule(0);
            if (!planParam.isAvoidHighway) {
                truckSetting.iWeight = 1;
            } else {
                truckSetting.iWeight = fullweight;
            }
            planApi.setTruckParams(truckSetting);
            truckSetting.iWeight = fullweight;
        }
        super.onPrePlan();
    }
    
    @Override
    public int getPlanKind() {
        // Every plan starts from a cleared enterprise state, so routeFound stays false and
        // routeInfo stays null unless doPlan imports a route.
        EnterpriseRouteState.reset();
        return super.getPlanKind();
    }
    
    @Override
    protected void onPlanSuccess() {
        // Limit info is cleared before the base success handling and before new company limits are
        // requested below.
        CldLimitManager.getInstance().clearCldLimitInfo();
        super.onPlanSuccess();
        //保存到历史记录
        HPHistoryPositionAPI.HPHistoryPositionItem history = new HPHistoryPositionAPI.HPHistoryPositionItem();
        history.eType = 3;
        history.eSourceType = 1;
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        p.x = planParam.destination.getPoint().x;
        p.y = planParam.destination.getPoint().y;
        // An empty or null destination name falls back to a fixed label.
        if (!TextUtils.isEmpty(planParam.destination.uiName)) {
            history.uiName = planParam.destination.uiName;
        } else {
            history.uiName = "地图上的点";
        }
        history.setPoint(p);
        CldNvBaseEnv.getHpSysEnv().getHistoryPositionAPI().addItem(history);
        EnterpriseParam enterpriseParam = planParam.enterpriseParam;
        CldRoute.selectMulRoute(1);
        // Company limits are asked for only with an enterpriseParam, as doPlan asks for the route.
        if (enterpriseParam != null) {
            CorpLimitRequester.getInstance().requestCorpLimitRoute(enterpriseParam.corpId);
        }
        
        // This runs right after the company request is sent, but that request answers later
        // through its listener, so its restrictions can arrive after this call.
        CldLimitManager.getInstance().dealHpLimitData();
        
        CldRoute.mulRouteCachePlanSync();
    }
    
    @Override
    protected int doPlan() {
        HPDefine.HPString strURL = new HPDefine.HPString();
        onlineRouteParams.setStart(planParam.start);
        onlineRouteParams.setDest(planParam.destination);
        // planOption bit flags: 0x20 sets downloadTMC, 8 sets isMulti, and 0x10 together with 0x20
        // sets useTMC. For example, 33 sets only downloadTMC, and 56 sets all three.
        if ((planParam.planOption & 0x20) == 32) {
            onlineRouteParams.downloadTMC = true;
        }
        if ((planParam.planOption & 8) == 8) {
            onlineRouteParams.isMulti = true;
        }
        if ((planParam.planOption & 0x30) == 48) {
            onlineRouteParams.useTMC = true;
        }
        HPMapAPI.HPMapCarIconInfo carIconInfo = new HPMapAPI.HPMapCarIconInfo();
        HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        // The car direction is read only once a map view exists; otherwise the default direction
        // of the new info object is sent.
        if (CldMapApi.isMapViewCreated || NaviStateHolder.getInstance().isMapViewReady) { 
            pMapView.getCarIconInfo(true, false, carIconInfo);
        }
        onlineRouteParams.direction = carIconInfo.iCarDir;
        onlineRouteParams.eRpCondition = (byte) planParam.planMode;
        ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = planParam.passPoints;
        ArrayList<HPRoutePlanAPI.HPRPPosition> avoidLst = planParam.avoidPoints;
        if (passLst != null) {
            // The list sizes are cast to short, and the points are copied into arrays for the
            // native parameters.
            short passSize = (short)passLst.size();
            if (passSize > 0) {
                onlineRouteParams.numOfPass = passSize;
                HPRoutePlanAPI.HPRPPosition[] pass = new HPRoutePlanAPI.HPRPPosition[passSize];
                for (int i = 0; i < passSize; i++) {
                    pass[i] = passLst.get(i);
                }
                onlineRouteParams.setPass(pass);
            }
        }
        if (avoidLst != null) {
            short avoidSize = (short)avoidLst.size();
            if (avoidSize > 0) {
                onlineRouteParams.numOfAvoid = avoidSize;
                HPRoutePlanAPI.HPRPPosition[] avoids = new HPRoutePlanAPI.HPRPPosition[avoidSize];
                for (int i = 0; i < avoidSize; i++) {
                    avoids[i] = avoidLst.get(i);
                }
                onlineRouteParams.setAvoid(avoids);
            }
        }
        HPOSALDefine.HPTruckSetting truckSetting = planParam.truckSetting;
        if (truckSetting != null) {
            // Weight 1 is sent unless highways are avoided, and the full weight is put back right
            // after, so planParam keeps its original value.
            short fullweight = truckSetting.iWeight;
            if (planParam.isAvoidHighway) {
                truckSetting.iWeight = fullweight;
            } else {
                truckSetting.iWeight = 1;
            }
            onlineRouteParams.setTruckSetting(truckSetting);
            truckSetting.iWeight = fullweight;
        }
        // The native planner builds the request URL. Its return code is kept and combined with the
        // service result below.
        int planRet = planApi.getRouteURL(onlineRouteParams, strURL);
        String url = strURL.getData();
        CldLog.i(CldRoute.routeLogTag, "getRouteURL:" + url);
        CldLog.i(CldRoute.routeLogTag, "getRouteURL ret:" + planRet);
        if (strURL != null && planParam.enterpriseParam != null) {
            CldSapKDeliveryParam.CldCorpRouteInfo corpRouteInfo = EnterpriseRouteState.getRouteInfo();
            CldSapKDeliveryParam.CldDeliCorpRoutePlanResult result = null;
            // While guiding with a known enterprise route, its routeid and naviid are sent with
            // the request; otherwise zeros are sent.
            if (GuideRouteInfoManager.isGuiding() && corpRouteInfo != null) {
                result = CldKDeliveryAPI.getInstance().requestCorpRoutePlan(1,
                        planParam.enterpriseParam.corpId, planParam.enterpriseParam.taskId, corpRouteInfo.routeid,
                        corpRouteInfo.naviid, 0, url);
            } else {
                result = CldKDeliveryAPI.getInstance().requestCorpRoutePlan(1,
                        planParam.enterpriseParam.corpId, planParam.enterpriseParam.taskId, 0, 0, 0, url);
            }
            
            // A null result gives -1. A native URL failure returns the service errCode, or its own
            // code when the service reports none, since no route was imported.
            if (result == null) {
                planRet = -1;
            } else if (planRet != 0) {
                CldLog.i(CldRoute.routeLogTag, "onGetCorpRoutePlan ret:" + result.errCode);
                if (result.errCode != 0) {
                    planRet = result.errCode;
                }
            } else {
                CldLog.i(CldRoute.routeLogTag, "onGetCorpRoutePlan ret:" + result.errCode);
                // Only packages longer than 64 bytes are imported; a null package or a shorter one
                // gives -1.
                if (result.rpData != null && result.rpData.length > 64) {
                    planRet = planApi.importRoutePackage(onlineRouteParams, result.rpData, result.rpData.length);
                    CldLog.i(CldRoute.routeLogTag, "cal importRoutePackage ret:" + planRet);
                    CldLog.i(CldRoute.routeLogTag, "cal result.routeInfo:" + result.routeInfo);
                    if (planRet == 0) {
                        // The state is reset and then set. routeFound is true only when isRoute is
                        // 1 and routeInfo is present, and corpId comes from this plan.
                        EnterpriseRouteState.reset();
                        hasEnterpriseRoute = (result.isRoute == 1) && (result.routeInfo != null);
                        if (result.routeInfo != null) {
                            EnterpriseRouteState.setRouteInfo(result.routeInfo);
                        }
                        planRet = 0;
                        EnterpriseRouteState.routeFound = hasEnterpriseRoute;
                        EnterpriseRouteState.corpId = planParam.enterpriseParam.corpId;
                        // The package is written only when enterPrise.ums already exists in the
                        // app path, replacing its content. Write errors are printed and do not
                        // change planRet.
                        File packageFile = new File(CldNvBaseEnv.getAppPath() + "/enterPrise.ums");
                        if (packageFile.exists()) {
                            try {
                                FileOutputStream fout = new FileOutputStream(packageFile);
                                fout.write(result.rpData, 0, result.rpData.length);
                                fout.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // When the import fails, the native error is copied into
                        // planParam.errorInfo if the caller supplied one, and planRet keeps the
                        // import code.
                        HPRoutePlanAPI.HPRPErrorInfo errInfo = planParam.errorInfo;
                        if (errInfo != null) {
                            planApi.getErrorInfo(errInfo);
                            CldLog.i(CldRoute.routeLogTag, "cal errInfo.getRpRet:" + errInfo.lRpRet);
                        }
                    }
                } else if (result.rpData == null || result.rpData.length > 64) {
                    CldLog.i(CldRoute.routeLogTag, "requestCorpRoutePlan :result.rpData is empty!");
                    planRet = -1;
                } else {
                    planRet = -1;
                }
            }
        }
        return planRet;
    }
    
    @Override
    public RouteType getRouteType() {
        // WAYBILL is the value the guiders compare CldRoute.routeType against before they announce
        // company warnings.
        return RouteType.WAYBILL;
    }
    
}
