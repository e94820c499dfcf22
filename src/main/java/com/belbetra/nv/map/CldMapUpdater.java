/*
 * Holds the view registered by CldMapView's constructor and, after a location update, requests a
 * non-forced redraw.
 */
package com.belbetra.nv.map;

/**
 * 持有当前地图视图，定位更新后请求重绘地图
 */
public class CldMapUpdater {

	static CldMapView mapView;

	public static CldMapView getMapView() {
		return mapView;
	}

	public static void postLocUpdateCallBack() {
		CldMapController.getInstatnce().updateMap(false);
	}
}
