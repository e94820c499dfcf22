/*
 * Runs simulated guidance and, on waybill routes, speaks the nearest company warning ahead of the
 * simulated car, once per warning.
 */
package com.belbetra.nv.hy.company;

import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.guider.CldSimulatelGuider;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.type.RouteType;
import com.belbetra.nv.sound.CldVoiceApi;

import hmi.packages.HPGuidanceAPI;

import java.util.List;

public class EnterpriseSimulateGuider extends CldSimulatelGuider {
    
    protected EnterpriseWarning lastPlayedWarning;

    @Override
    public HPGuidanceAPI.HPGDInfo requestNewGuideInfomation() {
        HPGuidanceAPI.HPGDInfo gdInfo = super.requestNewGuideInfomation();
        if (CldRoute.routeType == RouteType.WAYBILL) {
            EnterpriseWarning needPlayCldEnterpriseWarning = null;
            // goLen is the distance driven so far. A warning is chosen when its distance from the
            // route start exceeds goLen by at least 10 and by less than 500, and the first match
            // in list order wins.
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
            // A warning equal to the last one spoken is not repeated. The announcement states the
            // remaining distance in metres, followed by the warning's voiceContent.
            if (needPlayCldEnterpriseWarning != null && !needPlayCldEnterpriseWarning.equals(lastPlayedWarning)) {
                int disToCar = needPlayCldEnterpriseWarning.distance - goLen;
                String warnningPlay = "前方" + disToCar + "米" + needPlayCldEnterpriseWarning.voiceContent;
                CldVoiceApi.PlayVoice(warnningPlay, 4);
                CldLog.i("GD", warnningPlay);
                lastPlayedWarning = needPlayCldEnterpriseWarning;
            }
        }
        return gdInfo;
    }
}
