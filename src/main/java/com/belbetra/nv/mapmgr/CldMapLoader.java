/*
 * Reads the map data version string from the engine. getMapVerInfo returns null when the engine
 * call returns non-zero. getOfflineMapver and getOnlineMapver both pass that version through, so
 * both give null in that case.
 */
package com.belbetra.nv.mapmgr;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine.HPString;

/**
 * 引擎加载的地图数据版本
 */
public class CldMapLoader {

	public static class MapVerInfo {
		public String version;
	}

	public static MapVerInfo getMapVerInfo() {
		HPString version = new HPString();
		if (CldNvBaseEnv.getHpSysEnv().getCommonAPI().getMapVersion(version) != 0) {
			return null;
		}
		MapVerInfo info = new MapVerInfo();
		info.version = version.getData();
		return info;
	}

	/**
	 * 离线地图版本，没有时为null
	 */
	public static String getOfflineMapver() {
		MapVerInfo info = getMapVerInfo();
		return info != null ? info.version : null;
	}

	/**
	 * 在线算路使用的地图版本，与引擎加载的地图一致
	 */
	public static String getOnlineMapver() {
		return getOfflineMapver();
	}
}
