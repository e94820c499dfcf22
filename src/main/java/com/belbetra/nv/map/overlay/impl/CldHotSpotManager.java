/*
 * Singleton keeping named hot-spot groups ordered by level, highest first. Adding a group copies
 * its overlay list, removes any group with the same key, and inserts the new one after all groups
 * of equal or higher level, so among equal levels the newest comes last. A tap checks groups in
 * that order, sorts each group's hits by descending z-index and joins them, so group level
 * outranks z-index. The joined list goes to the hot-spot listener, then to the overlays' click
 * listeners.
 */
package com.belbetra.nv.map.overlay.impl;

import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 热区管理：按名称分组的可点击覆盖物，组的层级高者先命中
 */
public class CldHotSpotManager {

	private static CldHotSpotManager instance;

	private IOverlayListener hotSpotListener;

	private final ArrayList<HotSpotGroup> groups = new ArrayList<HotSpotGroup>();

	private static class HotSpotGroup {
		String key;
		int level;
		ArrayList<Overlay> overlays;
	}

	public static synchronized CldHotSpotManager getInstatnce() {
		if (instance == null) {
			instance = new CldHotSpotManager();
		}
		return instance;
	}

	private CldHotSpotManager() {
	}

	public void setHotSpotListener(IOverlayListener listener) {
		this.hotSpotListener = listener;
	}

	public void addHotSpotGroup(String key, int level, ArrayList<Overlay> overlays) {
		addHotSpotGroup(key, level, overlays, false);
	}

	/**
	 * 添加(同名则替换)一组热区
	 *
	 * @param updateMap 是否立即刷新地图
	 */
	public void addHotSpotGroup(String key, int level, ArrayList<Overlay> overlays, boolean updateMap) {
		HotSpotGroup group = new HotSpotGroup();
		group.key = key;
		group.level = level;
		// Copying means later changes to the caller's list do not alter the stored group.
		group.overlays = new ArrayList<Overlay>(overlays);
		synchronized (this) {
			removeHotSpotGroup(key);
			int i = 0;
			// Example: stored levels [5, 3, 3, 1] and a new level 3 give i = 3, so the new group
			// goes before the 1.
			while (i < groups.size() && groups.get(i).level >= level) {
				i++;
			}
			groups.add(i, group);
		}
		if (updateMap) {
			CldMapController.getInstatnce().updateMap(true);
		}
	}

	public synchronized void removeHotSpotGroup(String key) {
		// Iterates backwards so that removing an entry does not shift indexes still to be visited.
		for (int i = groups.size() - 1; i >= 0; i--) {
			if (groups.get(i).key.equals(key)) {
				groups.remove(i);
			}
		}
	}

	/**
	 * 地图单击：屏幕点(x,y)命中的热区交给热区监听和各覆盖物的点击监听
	 *
	 * @return 是否已处理
	 */
	public boolean onTap(int x, int y) {
		ArrayList<Overlay> hits = new ArrayList<Overlay>();
		synchronized (this) {
			for (HotSpotGroup group : groups) {
				ArrayList<Overlay> groupHits = new ArrayList<Overlay>();
				for (Overlay overlay : group.overlays) {
					if (OverlayUtils.isHit(overlay, x, y)) {
						groupHits.add(overlay);
					}
				}
				Collections.sort(groupHits, BY_ZINDEX);
				hits.addAll(groupHits);
			}
		}
		return OverlayUtils.dispatchClick(hotSpotListener, hits);
	}

	/** 层级高的在前 */
	static final Comparator<Overlay> BY_ZINDEX = new Comparator<Overlay>() {
		@Override
		public int compare(Overlay a, Overlay b) {
			// Subtracting puts larger z-indexes first, e.g. 5 before 2.
			return b.getzIndex() - a.getzIndex();
		}
	};
}
