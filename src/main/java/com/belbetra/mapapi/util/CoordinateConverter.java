/*
 * Scales latitude and longitude between degrees and engine units of 1/3600000 degree, returning a
 * new LatLng each way and never changing the input.
 */
package com.belbetra.mapapi.util;

import com.belbetra.mapapi.model.LatLng;

/**
 * 度与引擎单位(1/3600000度)的换算，坐标系不变
 */
public class CoordinateConverter {

	/**
	 * 引擎单位换算为度
	 */
	public static LatLng CldConverLatLng(LatLng latLng) {
		// Divides both components; for example, 408600000 units gives 113.5 degrees.
		return new LatLng(latLng.latitude / 3600000, latLng.longitude / 3600000);
	}

	/**
	 * 度换算为引擎单位
	 */
	public static LatLng LatLngConvertCld(LatLng latLng) {
		// Multiplies both components; for example, 113.5 degrees gives 408600000 units.
		return new LatLng(latLng.latitude * 3600000, latLng.longitude * 3600000);
	}
}
