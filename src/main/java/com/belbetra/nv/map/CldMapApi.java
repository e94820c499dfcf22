/*
 * Static facade over the engine's map view. Apart from the wholeRoute flag and a stored version
 * string, map state lives in the HPMapView fetched fresh from the environment on each call. Index
 * 0 addresses the main map and index 1 the secondary one. zoomToSpan converts points to engine
 * coordinates, centers on their bounding box, and steps the scale index up from 0 until the world
 * clip covers the box. The draw helpers forward images and bitmap pixels to the engine graphics
 * API.
 */
package com.belbetra.nv.map;

import android.graphics.Bitmap;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.util.CoordinateConverter;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPSysEnv;

import java.util.List;

/**
 * 地图接口：中心点、比例尺、视角由引擎地图视图保存；图标交给引擎绘制
 */
public class CldMapApi {

	public static boolean isMapViewCreated = false;

	private static boolean wholeRoute = false;
	private static String sugRouteJVMapVersion;

	private static HPMapView getHPMapView() {
		return CldNvBaseEnv.getHpSysEnv().getMapView();
	}

	public static HPWPoint getNMapCenter() {
		HPWPoint point = new HPWPoint();
		getHPMapView().getCenter(0, point);
		return point;
	}

	public static HPWPoint getMapCenter() {
		return getNMapCenter();
	}

	/**
	 * 副地图中心
	 */
	public static HPWPoint getBMapCenter() {
		HPWPoint point = new HPWPoint();
		getHPMapView().getCenter(1, point);
		return point;
	}

	public static int getZoomLevel() {
		return getHPMapView().getScaleIndex();
	}

	public static void setZoomLevel(int level) {
		// The level is clamped to 0–16, so -3 becomes 0 and 20 becomes 16, and then a forced
		// redraw is requested.
		getHPMapView().setScaleIndex(Math.max(0, Math.min(16, level)));
		CldMapController.getInstatnce().updateMap(true);
	}

	/**
	 * @return 0 正北朝上 1 车头朝上 2 3D
	 */
	public static int getMapAngleView() {
		return getHPMapView().getViewMode();
	}

	public static void setMapAngleView(int angleView) {
		getHPMapView().setViewMode(angleView);
	}

	public static boolean isWholeRoute() {
		return wholeRoute;
	}

	public static void setSugRouteOverpassJVMapVersion(String version) {
		sugRouteJVMapVersion = version;
	}

	/**
	 * 把地图中心移到这些点的中间，并取能容纳它们的最小比例尺
	 */
	public static void zoomToSpan(List<LatLng> latLngs) {
		// Null or empty input leaves center and scale unchanged.
		if (latLngs == null || latLngs.isEmpty()) {
			return;
		}
		// The bounds start at the opposite extremes, so the first point sets all four.
		long minX = Long.MAX_VALUE, minY = Long.MAX_VALUE, maxX = Long.MIN_VALUE, maxY = Long.MIN_VALUE;
		for (LatLng latLng : latLngs) {
			LatLng cld = CoordinateConverter.LatLngConvertCld(latLng);
			// The converted values are compared with the engine world clip; the cast drops
			// fractions.
			minX = Math.min(minX, (long) cld.longitude);
			maxX = Math.max(maxX, (long) cld.longitude);
			minY = Math.min(minY, (long) cld.latitude);
			maxY = Math.max(maxY, (long) cld.latitude);
		}
		HPWPoint center = new HPWPoint();
		// Example: x spanning 100 to 300 gives a center x of 200.
		center.x = (minX + maxX) / 2;
		center.y = (minY + maxY) / 2;
		getHPMapView().setCenter(0, center);
		// 最小的比例尺级别，使屏幕范围包含全部点
		HPLRect clip = new HPLRect();
		int level = 0;
		getHPMapView().setScaleIndex(level);
		getHPMapView().getWorldClip(clip);
		// Each larger index is tried until the clip contains the box; if none does, the loop stops
		// at 16.
		while (level < 16 && (clip.left > minX || clip.right < maxX || clip.bottom > minY || clip.top < maxY)) {
			getHPMapView().setScaleIndex(++level);
			getHPMapView().getWorldClip(clip);
		}
		// Reapplies the level through setZoomLevel so that a redraw is requested.
		setZoomLevel(level);
	}

	public static void drawPng(HPSysEnv sysEnv, int imageId, int x, int y, int alignType, int hVSN,
			int offsetX, int offsetY) {
		// The offsets are added to the anchor point, and drawing uses scale 1.0.
		sysEnv.getGraphicAPI().drawImage(imageId, x + offsetX, y + offsetY, alignType, 1.0f, hVSN);
	}

	public static void drawPng(HPSysEnv sysEnv, int imageId, int x, int y, int alignType, int hVSN,
			float scale) {
		sysEnv.getGraphicAPI().drawImage(imageId, x, y, alignType, scale, hVSN);
	}

	public static void drawBitmap(HPSysEnv sysEnv, Bitmap bitmap, int x, int y, int alignType, int hVSN) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Copies every pixel into one ARGB int array of width × height entries, e.g. 100 × 50
		// gives 5,000.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		sysEnv.getGraphicAPI().drawPixels(pixels, w, h, x, y, alignType, hVSN);
	}
}
