/*
 * Tree node for an offline-map city. Records without sub-cities have null childCities, so walking
 * the tree needs a null check.
 */
package com.belbetra.mapapi.map.offline;

import java.util.List;

/**
 * 离线地图城市记录
 */
public class MKOLSearchRecord {

	public String cityID;

	public String cityName;

	/** 数据大小(字节) */
	public long size;

	/** 下属城市，没有时为null */
	public List<MKOLSearchRecord> childCities;
}
