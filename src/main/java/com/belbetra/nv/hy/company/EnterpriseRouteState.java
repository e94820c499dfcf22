/*
 * Holds the enterprise route result of the latest plan in static fields that the planner and the
 * guiders share. EnterpriseRoutePlanner resets it for each plan and fills it after importing a
 * package.
 */
package com.belbetra.nv.hy.company;

import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

public class EnterpriseRouteState {
    
    public static String corpId;
    
    public static CldSapKDeliveryParam.CldCorpRouteInfo routeInfo;
    /**
     *  计算路线是否有企业路线
     */
    public static volatile Boolean routeFound = false;
    
    /**
     *  获取企业路线信息
     */
    public static CldSapKDeliveryParam.CldCorpRouteInfo getRouteInfo() {
        return routeInfo;
    }
    
    /**
     *  设置企业路线信息
     * @param plannedEnterpriseRoute  企业路线信息
     */
    public static void setRouteInfo(CldSapKDeliveryParam.CldCorpRouteInfo plannedEnterpriseRoute) {
        routeInfo = plannedEnterpriseRoute;
    }
    
    /**
     * Returns all three fields to their empty defaults.
     */
    public static void reset() {
        corpId = null;
        routeInfo = null;
        routeFound = false;
    }
}
