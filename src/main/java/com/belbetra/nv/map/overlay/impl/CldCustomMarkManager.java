/*
 * Singleton keeping an ordered list of markers without duplicates; adding, removing and membership
 * checks are synchronized on the manager. onTap collects hit markers under the lock and sorts them
 * by descending z-index outside it. It then passes them to the mark listener, and after that to
 * the markers' own click listeners.
 */
package com.belbetra.nv.map.overlay.impl;

import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 自定义标注管理：单个标注的添加、移除和点击
 */
public class CldCustomMarkManager {

	private static CldCustomMarkManager instance;

	private IOverlayListener customMarkListener;

	private final ArrayList<MapMarker> markers = new ArrayList<MapMarker>();

	public static synchronized CldCustomMarkManager getInstatnce() {
		if (instance == null) {
			instance = new CldCustomMarkManager();
		}
		return instance;
	}

	private CldCustomMarkManager() {
	}

	public void setCustomMarkListener(IOverlayListener listener) {
		this.customMarkListener = listener;
	}

	public synchronized boolean contains(MapMarker marker) {
		return markers.contains(marker);
	}

	/** 已有的标注不重复添加 */
	public synchronized void addOverlay(MapMarker marker) {
		// Null markers are ignored and equal markers are skipped, so adding the same marker twice
		// keeps one entry.
		if (marker != null && !markers.contains(marker)) {
			markers.add(marker);
		}
	}

	public synchronized void remove(MapMarker marker) {
		markers.remove(marker);
	}

	public synchronized void addMapMarker(List<? extends MapMarker> list) {
		if (list != null) {
			for (MapMarker marker : list) {
				// Goes through addOverlay so nulls and duplicates are filtered per item; the
				// monitor is reentrant, so the nested lock is fine.
				addOverlay(marker);
			}
		}
	}

	public synchronized void removeMapMarker(List<? extends MapMarker> list) {
		if (list != null) {
			// removeAll drops every entry equal to any listed marker.
			markers.removeAll(list);
		}
	}

	/**
	 * 地图单击：屏幕点(x,y)命中的标注交给标注监听和各标注的点击监听
	 *
	 * @return 是否已处理
	 */
	public boolean onTap(int x, int y) {
		ArrayList<Overlay> hits = new ArrayList<Overlay>();
		synchronized (this) {
			for (MapMarker marker : markers) {
				if (OverlayUtils.isHit(marker, x, y)) {
					hits.add(marker);
				}
			}
		}
		Collections.sort(hits, CldHotSpotManager.BY_ZINDEX);
		return OverlayUtils.dispatchClick(customMarkListener, hits);
	}
}
