/*
 * Lazily created singleton with public mutable fields; only instance creation is synchronized, not
 * field access.
 */
package com.belbetra.nv.state;

/**
 * 导航界面状态：地图视图是否就绪、车标缩放
 */
public class NaviStateHolder {

	private static NaviStateHolder instance;

	public boolean isMapViewReady = false;
	public float carIconScale = 1.0f;

	public static synchronized NaviStateHolder getInstance() {
		if (instance == null) {
			instance = new NaviStateHolder();
		}
		return instance;
	}
}
