/*
 * Static helpers for truck routing: limit counts read from the limit manager, an ignore-limit flag
 * stored in settings, and map icons for checkpoints and narrow roads. drawLimitIcons rebuilds both
 * hotspot groups from the managers' current data and records every icon in limitIcons, which
 * isClickLimit searches, so click checks reflect only the most recent draw.
 */
package com.belbetra.navisdk.hy.utils;

import com.belbetra.nv.hy.check.CheckLimitInfo;
import com.belbetra.nv.hy.check.CldCheckManager;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.hy.narrowroad.CldNaRoadManager;
import com.belbetra.nv.hy.narrowroad.NarrowRoadInfo;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine.HPWPoint;

import java.util.ArrayList;

/**
 * 货车工具：限行数、是否忽略限行、地图上的检查站和窄路图标
 */
public class CldTruckUtil {

	/** 窄路图标组 */
	private static final String LIMIT_ROAD = "limit_road";
	/**
	 * Shared static list that is empty until the first draw and replaced by each later draw.
	 */
	private static ArrayList<Overlay> limitIcons = new ArrayList<Overlay>();

	/**
	 * 规划时回避的限行数
	 */
	public static int getAvoidLimitNum() {
		return CldLimitManager.getInstance().getAvoidLimitNum();
	}

	/**
	 * 路线途经道路上的限行数
	 */
	public static int getLimitNum() {
		return CldLimitManager.getInstance().getLimitNum();
	}

	public static boolean isIgnoreLimit() {
		// Defaults to false when never set; it reads the same key that setIgnoreLimit writes.
		return CldSetting.getBoolean("isIgnoreLimit", false);
	}

	public static void setIgnoreLimit(boolean isIgnore) {
		CldSetting.put("isIgnoreLimit", isIgnore);
	}

	/**
	 * 在地图上画出路线的检查站和窄路
	 */
	public static void drawLimitIcons() {
		ArrayList<Overlay> checks = new ArrayList<Overlay>();
		for (CheckLimitInfo info : CldCheckManager.getInstance().getLimitInfos()) {
			checks.add(createIcon(info.point));
		}
		ArrayList<Overlay> roads = new ArrayList<Overlay>();
		for (NarrowRoadInfo info : CldNaRoadManager.getInstance().getNarrowRoads()) {
			roads.add(createIcon(info.point));
		}
		// Both old groups are removed before adding, so a new draw replaces the previous icons
		// instead of adding to them.
		CldHotSpotManager.getInstatnce().removeHotSpotGroup(CldCheckManager.limitCheckTag);
		CldHotSpotManager.getInstatnce().removeHotSpotGroup(LIMIT_ROAD);
		CldHotSpotManager.getInstatnce().addHotSpotGroup(CldCheckManager.limitCheckTag, 10, checks);
		CldHotSpotManager.getInstatnce().addHotSpotGroup(LIMIT_ROAD, 10, roads);
		// A new list of checkpoints followed by narrow roads replaces the old reference rather
		// than changing the old list.
		limitIcons = new ArrayList<Overlay>(checks);
		limitIcons.addAll(roads);
	}

	/**
	 * 点中的是否限行图标
	 */
	public static boolean isClickLimit(ArrayList<Overlay> objects) {
		// A null or empty list gives false; otherwise the first overlay that belongs to the last
		// drawn icons gives true.
		if (objects != null) {
			for (Overlay overlay : objects) {
				if (limitIcons.contains(overlay)) {
					return true;
				}
			}
		}
		return false;
	}

	private static MapMarker createIcon(HPWPoint point) {
		// The marker gets only a position here.
		MapMarker marker = new MapMarker();
		marker.setPosition(point);
		return marker;
	}
}
