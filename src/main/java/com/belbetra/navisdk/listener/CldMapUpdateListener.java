/*
 * Implements the map update callback with an empty body, so registering it adds no work per frame.
 */
package com.belbetra.navisdk.listener;

import com.belbetra.nv.map.CldMapController;

/**
 * 地图刷新监听：车标、比例尺等已在每帧中画出，SDK层不另做处理
 */
public class CldMapUpdateListener implements CldMapController.IMapUpdateListener {

	@Override
	public void onMapUpdate() {
	}
}
