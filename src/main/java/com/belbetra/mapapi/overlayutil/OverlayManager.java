/*
 * Base class that shows a subclass's markers on the map as one named hot-spot group: addToMap
 * registers them under the group key, removeFromMap drops that group, and zoomToSpan fits the view
 * to all marker positions.
 */
package com.belbetra.mapapi.overlayutil;

import android.text.TextUtils;

import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖物组管理基类：以getKey()为名把标注作为一组热区加到地图或移除
 */
public abstract class OverlayManager {

	public OverlayManager() {
	}

	/**
	 * 获取要管理的标注
	 */
	public abstract List<Marker> getMarkers();

	/**
	 * 热区组名
	 */
	protected String getKey() {
		return "OverLay";
	}

	/**
	 * 将所有标注添加到地图上
	 */
	public void addToMap() {
		ArrayList<Overlay> hotList = new ArrayList<Overlay>();
		// A null marker list still registers the group, only with no hot spots.
		if (getMarkers() != null) {
			hotList.addAll(getMarkers());
		}
		CldHotSpotManager.getInstatnce().addHotSpotGroup(key(), 10, hotList, true);
	}

	/**
	 * 将所有标注从地图上消除
	 */
	public void removeFromMap() {
		CldHotSpotManager.getInstatnce().removeHotSpotGroup(key());
	}

	/**
	 * 缩放地图，使所有标注都在合适的视野内
	 */
	public void zoomToSpan() {
		List<Marker> markers = getMarkers();
		if (markers == null || markers.isEmpty()) {
			return;
		}
		List<LatLng> latLngs = new ArrayList<LatLng>();
		for (Marker marker : markers) {
			latLngs.add(marker.getLatLng());
		}
		CldMapApi.zoomToSpan(latLngs);
	}

	/**
	 * Falls back to the default name when a subclass returns null or empty, so add and remove
	 * always use the same non-empty key.
	 */
	private String key() {
		String key = getKey();
		return TextUtils.isEmpty(key) ? "OverLay" : key;
	}
}
