/*
 * Haversine distance on a 6,371 km sphere between engine points, with y taken as latitude and x as
 * longitude.
 */
package com.belbetra.nv.geo;

import hmi.packages.HPDefine;

/**
 * 地理计算
 */
public class CldGeoUtil {
	private static final double EARTH_RADIUS = 6371000.0;

	/**
	 * 两点间的球面距离
	 * @param p1 引擎坐标(1/3600000度)
	 * @param p2 引擎坐标(1/3600000度)
	 * @return 距离(米)
	 */
	public static double calcDistance(HPDefine.HPWPoint p1, HPDefine.HPWPoint p2) {
		double lat1 = Math.toRadians(p1.y / 3600000.0);
		double lat2 = Math.toRadians(p2.y / 3600000.0);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((p2.x - p1.x) / 3600000.0);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Clamping to 1 keeps asin from returning NaN when rounding pushes the root above 1.
		// Points 3,600,000 apart in y, which is one degree, give about 111,195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}
}
