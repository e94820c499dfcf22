/*
 * Drives real guidance for waybill routes, adding automatic enterprise replanning and spoken
 * company warnings. Each requestNewGuideInfomation call takes one of three paths. It skips work
 * while a plan runs; it starts a background replan through EnterpriseRoutePlanner when guidance
 * reports a need to replan and every condition holds; otherwise it returns the normal guidance
 * info and announces the nearest company warning ahead. The failure counter and the last-attempt
 * time are static, so the replan backoff spans guider instances.
 */
package com.belbetra.nv.hy.company;

import android.os.Bundle;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.guide.record.GuideCityRecorder;
import com.belbetra.nv.guide.guider.CldRealityGuider;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.type.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.DefaultRoutePlanner;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.utils.CldTask;

import hmi.packages.HPGuidanceAPI;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EnterpriseRealityGuider extends CldRealityGuider {
    
    /**
     * Counts consecutive failed replans. It is reset to 0 on success, and once it reaches 6 no
     * automatic replan is started.
     */
    private static AtomicInteger autoReplanCount = new AtomicInteger(0);
    
    private static long lastReplanTime;
    
    /**
     * The last announced warning, compared with equals so that one warning is spoken only once
     * while it stays in range.
     */
    protected EnterpriseWarning lastPlayedWarning;
    
    protected boolean enterpriseRouteEnabled = false;
    
    @Override
    protected int onCreat() {
        isLocRefresh = false;
        // routeFound is read once at creation, so later changes to EnterpriseRouteState do not
        // affect this guider's replan check.
        enterpriseRouteEnabled = EnterpriseRouteState.routeFound;
        return super.onCreat();
    }
    
    @Override
    public HPGuidanceAPI.HPGDInfo requestNewGuideInfomation() {
        HPGuidanceAPI.HPGDInfo gdInfo;
        // While any plan is running, only the current info is returned, so no second replan
        // starts.
        if (CldRoute.isYawingReplanningRoute() || CldRoute.isPlanningRoute()) {
            return getNavigationInfomation();
        } else {
            locRefreshResult = GuideRouteInfoManager.getLocRefreshResult();
            if (CldRoute.isPlannedRoute() && (locRefreshResult != null) && locRefreshResult.blNeedToReplan
                    && CldPhoneNet.isNetConnected() && CldRoute.isOnlineRoute() && enterpriseRouteEnabled
                    && (0 == CldRoute.getAvoidRoadUIDs().size()) && (null != DefaultRoutePlanner.lastPlanParam)
                    && (autoReplanCount.get() < 6)) {

                long curTime = System.currentTimeMillis();
                int autoReplanCountTemp = autoReplanCount.get();
                // The wait grows by 5000 ms per failure. After 2 failures, the next attempt waits
                // 10000 ms from lastReplanTime; without network the wait is 5000 ms.
                if (autoReplanCountTemp > 0) {
                    // 重算间隔随失败次数递增
                    long intervalTime = autoReplanCountTemp * 5000;
                    if (CldPhoneNet.isNetConnected()){
                        if (intervalTime >= 30000) {
                            intervalTime = 30000;
                        }
                        
                    } else {
                        intervalTime = 5000;
                    }
                    if (curTime - lastReplanTime < intervalTime) {
                        return getNavigationInfomation();
                    }
                }
                // The time is stored before the task starts, so the backoff counts from the start
                // of an attempt, not from its end.
                lastReplanTime = curTime;
                CldLog.i(CldRoute.routeLogTag, "isEnterpriseEnterGuide replan...");
                CldRoute.setYawingReplanningRoute(true);
                GuideCityRecorder.getInstance().onReplanStart();
                final RoutePlanParam replanParam = DefaultRoutePlanner.lastPlanParam.copy();
                replanParam.isPreferOffline = true;
                // doPlan decodes planOption 33, and start is replaced by the current position so
                // that the new route begins at the car.
                replanParam.planOption = 33;
                replanParam.start = CldRoute.getCurNaviPos();
                final EnterpriseRoutePlanner enterprisePlanner = new EnterpriseRoutePlanner(replanParam);

                CldTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared at the end whatever the result, which lets later
                        // calls get past the planning check above.
                        CldRoute.setYawingReplanningRoute(true);
                        int ret = enterprisePlanner.plan();
                        if (ret == 0) {
                            autoReplanCount.getAndSet(0);
                            Bundle bundle = null;
                            // A successful plan without an enterprise route still counts as a
                            // success, but the bundle tells the success handler that the
                            // enterprise route was not used.
                            if (!EnterpriseRouteState.routeFound || EnterpriseRouteState.getRouteInfo() == null) {
                                bundle = new Bundle();
                                bundle.putString("YAWINGSUCCESSKEY", "USEENTERPRISEROUTEFAIL");
                            }
                            yaWingRePlanRouteSuccess(bundle);
                        } else {
                            GuideCityRecorder.getInstance().onReplanFailed(ret);
                            autoReplanCount.getAndIncrement();
                        }
                        CldRoute.setYawingReplanningRoute(false);
                    }
                });

                gdInfo = getNavigationInfomation();
            } else {
                gdInfo = super.requestNewGuideInfomation();
                if (CldRoute.routeType == RouteType.WAYBILL) {
                    EnterpriseWarning needPlayCldEnterpriseWarning = null;
                    // Example: a warning.distance of 1200 with a total of 5000 and 4000 remaining
                    // gives goLen 1000 and disToCar 200. That falls inside the 10 to 500 window,
                    // so the warning is spoken; the first match in list order wins.
                    int goLen = gdInfo.lTotalDistance - gdInfo.lRemDistance; 
                    List<EnterpriseWarning> enterpriseAlongRouteWarnings = CldLimitManager.getInstance().getEnterpriseAlongRouteWarning();
                    if (enterpriseAlongRouteWarnings != null && !enterpriseAlongRouteWarnings.isEmpty()) {
                        for (EnterpriseWarning warning : enterpriseAlongRouteWarnings) {
                            if (warning != null) {
                                int disToCar = warning.distance - goLen;
                                if(disToCar >= 10 && disToCar < 500) {
                                    needPlayCldEnterpriseWarning = warning;
                                    break;
                                }
                            }
                        }
                    }
                    if (needPlayCldEnterpriseWarning != null && !needPlayCldEnterpriseWarning.equals(lastPlayedWarning)) {
                        int disToCar = needPlayCldEnterpriseWarning.distance - goLen;
                        String warnningPlay = "前方" + disToCar + "米" + needPlayCldEnterpriseWarning.voiceContent;
                        CldVoiceApi.PlayVoice(warnningPlay, 4);
                        CldLog.i("GD", warnningPlay);
                        lastPlayedWarning = needPlayCldEnterpriseWarning;
                    }
                }
            }
        }
        return gdInfo;
    }

}
