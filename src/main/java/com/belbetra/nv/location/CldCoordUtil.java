/*
 * Converts between the coordinate forms used here. WGS-84 degrees go through CoordConverter to
 * GCJ-02, then a fixed degree offset is added and the result is scaled by 3,600,000 into engine
 * units. Engine points become nine-character base-36 codes by numbering grid cells. world2Screen
 * and screen2World map between engine units and screen pixels using the map view's current world
 * clip and units per pixel.
 */
package com.belbetra.nv.location;

import com.belbetra.locationex.coord.CoordConverter;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

/**
 * 坐标换算：引擎坐标为CLD坐标系，单位1/3600000度；CLD = GCJ-02 + 固定偏移
 */
public class CldCoordUtil {
	private static final double CLD_DLAT = 0.065917;
	private static final double CLD_DLON = 0.092695;
	/** K码网格边长(引擎单位) */
	private static final long KCODE_CELL = 60;
	/**
	 * Cells per column: 90 degrees is 324,000,000 engine units, and dividing by 60 gives
	 * 5,400,000, which is used as the multiplier for the x cell.
	 */
	private static final long KCODE_ROWS = 90L * 3600000 / KCODE_CELL;

	/**
	 * WGS-84(度)换算为引擎坐标
	 */
	public static HPDefine.HPWPoint wgs84ToCLD(double lat, double lng, int alt) {
		double[] gcj = new double[2];
		// Longitude is passed first; the result is read back with index 1 as latitude and index 0
		// as longitude.
		CoordConverter.transform(lng, lat, gcj);
		return gcjToCLD(new LatLng(gcj[1], gcj[0]));
	}

	/**
	 * GCJ-02(度)换算为引擎坐标
	 */
	public static HPDefine.HPWPoint gcjToCLD(LatLng latLng) {
		HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		// Example: longitude 116.0 gives (116.0 + 0.092695) × 3,600,000 = 417,933,702 after
		// rounding.
		point.x = Math.round((latLng.longitude + CLD_DLON) * 3600000);
		point.y = Math.round((latLng.latitude + CLD_DLAT) * 3600000);
		return point;
	}

	/**
	 * 引擎坐标换算为9位K码(按网格编号的36进制)
	 */
	public static String cldToKCode(HPDefine.HPWPoint point) {
		// Example: x = 600, y = 120 gives cell 10 × 5,400,000 + 2 = 54,000,002. Integer division
		// truncates toward zero.
		long cell = (point.x / KCODE_CELL) * KCODE_ROWS + point.y / KCODE_CELL;
		StringBuilder sb = new StringBuilder(Long.toString(cell, 36));
		// Shorter codes are left-padded with '0' to nine characters; longer codes are returned
		// unchanged.
		while (sb.length() < 9) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/**
	 * 引擎坐标换算为地图屏幕坐标
	 */
	public static HPDefine.HPPoint world2Screen(long x, long y) {
		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		HPDefine.HPLRect clip = new HPDefine.HPLRect();
		HPDefine.HPLongResult unitsH = new HPDefine.HPLongResult();
		HPDefine.HPLongResult unitsV = new HPDefine.HPLongResult();
		mapView.getWorldClip(clip);
		mapView.getMapUnitsPerVSNPixel(0, unitsH, unitsV);
		HPDefine.HPPoint point = new HPDefine.HPPoint();
		// Screen y grows downward while world y grows upward, so y is measured down from the
		// clip's top edge.
		point.setXY((int) ((x - clip.left) / unitsH.getData()), (int) ((clip.top - y) / unitsV.getData()));
		return point;
	}

	/**
	 * 地图屏幕坐标换算为引擎坐标
	 */
	public static HPDefine.HPWPoint screen2World(int x, int y) {
		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		HPDefine.HPLRect clip = new HPDefine.HPLRect();
		HPDefine.HPLongResult unitsH = new HPDefine.HPLongResult();
		HPDefine.HPLongResult unitsV = new HPDefine.HPLongResult();
		mapView.getWorldClip(clip);
		mapView.getMapUnitsPerVSNPixel(0, unitsH, unitsV);
		HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		// Inverse of world2Screen: pixel offsets are scaled by units per pixel and applied from
		// the clip's left and top edges.
		point.x = clip.left + (long) x * unitsH.getData();
		point.y = clip.top - (long) y * unitsV.getData();
		return point;
	}
}
