/*
 * Route kinds; NONE comes first, so its ordinal is 0.
 */
package com.belbetra.nv.route.type;

/**
 * 路线类型：无、客车、步行、货车、企业运单
 */
public enum RouteType {
	NONE, CAR, WALK, FREIGHT, WAYBILL
}
