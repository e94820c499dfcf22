/*
 * Checks whether offline map data is downloaded. It resolves an adcode, or the district containing
 * a point, to a map number and compares that map's status with the downloaded value.
 */
package com.belbetra.nv.mapmgr;

import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;

/**
 * 离线地图是否已下载：按行政区编码，或按点所在行政区
 */
public class CldMapMgrUtil {

	/** 已下载 */
	private static final int MAP_DOWNLOADED = 32;

	/**
	 * @param point 点（引擎坐标），为null时只看mapId
	 * @param mapId 地图的行政区编码，为null时只看point
	 */
	public static boolean isOfflineMapExist(HPWPoint point, HPLongResult mapId) {
		if (mapId != null) {
			// A non-null mapId takes priority, and point is then ignored.
			return isMapDownloaded(CnvMapMgr.getInstance().getDistNoByAdcode(mapId.getData()));
		}
		if (point == null || point.x <= 0 || point.y <= 0) {
			return false;
		}
		HPLongResult district = new HPLongResult();
		// 200 is passed to the district lookup as given; a result of zero or less means no
		// district was found.
		CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getDistrictIDByCoord(point, 200, district);
		if (district.getData() <= 0) {
			return false;
		}
		return isMapDownloaded(CnvMapMgr.getInstance().getDistNoByAdcode(district.getData()));
	}

	/**
	 * 基础数据包（含行政区数据）是否已下载
	 */
	public static boolean isDistrictFileExist() {
		// Checks map number "0", the base package.
		return isMapDownloaded("0");
	}

	private static boolean isMapDownloaded(String distNo) {
		CnvMapInfo info = new CnvMapInfo();
		// A null map number or a non-zero return from getMapInfo counts as not downloaded.
		if (distNo == null || CnvMapMgr.getInstance().getMapInfo(distNo, info) != 0) {
			return false;
		}
		return info.Status == MAP_DOWNLOADED;
	}
}
