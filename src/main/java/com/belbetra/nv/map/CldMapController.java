/*
 * Singleton whose updateMap posts an invalidate to the view held by CldMapUpdater.
 * CldMapView.onDraw calls the mapUpdateListener after each frame it draws.
 */
package com.belbetra.nv.map;

/**
 * 地图刷新控制：请求地图视图重绘，每帧画完后回调 mapUpdateListener
 */
public class CldMapController {

	public interface IMapUpdateListener {
		void onMapUpdate();
	}

	private static CldMapController instance;

	public IMapUpdateListener mapUpdateListener;

	public static synchronized CldMapController getInstatnce() {
		if (instance == null) {
			instance = new CldMapController();
		}
		return instance;
	}

	/**
	 * 请求地图视图重绘（可在任意线程调用）
	 */
	public void updateMap(boolean isForce) {
		CldMapView mapView = CldMapUpdater.getMapView();
		// Nothing happens when no view is registered. postInvalidate lets a redraw be requested
		// from any thread.
		if (mapView != null) {
			mapView.postInvalidate();
		}
	}
}
