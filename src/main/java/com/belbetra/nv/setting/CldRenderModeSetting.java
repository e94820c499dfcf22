/*
 * Holds the render mode in memory, default 1; every set, even of the same value, triggers a map
 * update.
 */
package com.belbetra.nv.setting;

import com.belbetra.nv.map.CldMapController;

/**
 * 地图渲染模式：1 白天 2 夜间
 */
public class CldRenderModeSetting {

	private static int renderMode = 1;

	public static void setRenderMode(int mode) {
		renderMode = mode;
		CldMapController.getInstatnce().updateMap(true);
	}

	public static int getRenderMode() {
		return renderMode;
	}
}
