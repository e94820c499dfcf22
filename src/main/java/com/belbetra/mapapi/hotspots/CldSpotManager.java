/*
 * Single static handler: a KFellow tap forces a map redraw through the map controller.
 */
package com.belbetra.mapapi.hotspots;

import com.belbetra.nv.map.CldMapController;

/**
 * 地图热点处理
 */
public class CldSpotManager {

	/**
	 * 点中K友后刷新地图
	 */
	public static void handleKFellowClick() {
		CldMapController.getInstatnce().updateMap(true);
	}
}
